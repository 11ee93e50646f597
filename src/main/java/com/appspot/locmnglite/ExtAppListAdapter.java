/*
 * Backs a list view with rows of three texts (name, summary, status). The rows are held in an
 * in-memory list that addItem appends to, so they appear in insertion order. getView renders each
 * row into the ext_app_row layout and reuses recycled row views through a holder stored in the
 * view's tag.
 */
package com.appspot.locmnglite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.appspot.logging.Logger;

final class ExtAppListAdapter extends BaseAdapter {
    private Context context;
    private List items;
    private LayoutInflater inflater;

    ExtAppListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void addItem(String name, String summary, String status) {
        ExtAppItem item = new ExtAppItem(this, name, summary, status);
        this.items.add(item);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the row's name string rather than the ExtAppItem, so getItemAtPosition on the
        // list yields that text.
        return ((ExtAppItem) items.get(i)).getName();
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so row 0 has id 0.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ExtAppItem entry = (ExtAppItem) this.items.get(i);
        if (debugLogging) {
            Logger.init();
        }
        TextRowHolder holder = null;
        // With no recycled view, inflates a new row and caches its three TextViews in a
        // TextRowHolder tag, so reused rows skip findViewById.
        if (view == null) {
            LayoutInflater inflater = this.inflater;
            view = inflater.inflate(R.layout.ext_app_row, viewGroup, false);
            holder = new TextRowHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.summaryView = (TextView) view.findViewById(R.id.summary);
            holder.valueView = (TextView) view.findViewById(R.id.status);
            view.setTag(holder);
        } else {
            // Relies on recycled views having been built by the branch above; any other tag would
            // fail this cast.
            holder = (TextRowHolder) view.getTag();
        }
        holder.nameView.setText(entry.getName());
        holder.summaryView.setText(entry.getSummary());
        holder.valueView.setText(entry.getStatus());
        return view;
    }

    private static final Boolean debugLogging = false;
}
