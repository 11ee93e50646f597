package com.appspot.locmnglite;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appspot.logging.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter for location rows of one entry, and optionally one date. Each row is a map from
 * column name to its string value.
 */
final class LocationListAdapter extends ItemSelectAdapter {

	/**
	 * debug flag
	 */
	private static final Boolean debugEnabled = 
		false;

	/**
	 * show speed
	 */
	private static final Boolean showSpeed = 
	    true;
    
	/**
	 * current entry position index
	 */
	private int selectedPosition = 0;

	/**
	 * inflater
	 */
	private LayoutInflater inflater;

	/**
	 * array list of entry
	 */
	private List entries = new ArrayList();

	/**
	 * context
	 */
	private  Context context = null;

	/**
	 * string of entry
	 */
	private String entry = null;

	/**
	 * string of date
	 */
	private String date = null;

	/**
	 * constructor
	 * @param context Context Activity as Context
	 * @param entry String
	 * @param date String
	 */
	LocationListAdapter(Context context, final String entry, final String date) {
		this.context = context;
		this.entry = entry;
		this.date = date;
		inflater = (LayoutInflater) this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Rows are read only here, so later database changes show only in a new adapter.
		loadEntries();
	}

	/**
	 * load location history entries from db
	 */
	private void loadEntries() {
		   StringBuilder selection = new StringBuilder();
		   // Coordinates are compared with the text 'null', so rows holding that string in
		   // latitude or longitude are left out.
		   selection.append("latitude != 'null' and longitude != 'null'");
		   selection.append(" and entry = ? ");
		   String[] selectionArgs;
		   // A date of "none" means every date. date must not be null, or equals throws.
		   if (!this.date.equals("none")) {
			   selection.append(" and date = ?");
			   selectionArgs = new String[] { this.entry, this.date };
		   } else {
			   selectionArgs = new String[] { this.entry };
		   }
		   // Newest first: sorted by date, then time, both descending.
		   Cursor cursor = LocationProvider.queryLocationHistory(this.context, null,
				   selection.toString(), selectionArgs, 
				   " date desc, time desc");
		   if (cursor != null) {
			   int numEntry = 0;
			   entries.clear();
			   String[] colName = cursor.getColumnNames();
			   // disp_num is "all", "none" or a whole number. "none" shows no rows, and a number
			   // above the row count is cut to it: "20" with 7 rows gives 7. Any other text makes
			   // parseInt throw.
			   String dispNum =  LocationProvider.getSetting(context, "disp_num");
			   if (!dispNum.equals("all")) {
				   if (dispNum.equals("none")) {
					   numEntry = 0;
				   } else {
					   numEntry = Integer.parseInt(dispNum);
					   if( cursor.getCount() <= numEntry) {
						   numEntry = cursor.getCount();
                    }
				   }
			   } else { 
				   numEntry = cursor.getCount();
			   }
			   // Only the first numEntry rows of the sorted cursor are copied, so the newest rows
			   // are kept.
			   for (int cnt = 0; cnt < numEntry; cnt++) {
				   Map map = new HashMap();
				   cursor.moveToPosition(cnt);
				   for (String name : colName){
					   int colIndex = cursor.getColumnIndex(name);
					   // Every column is read as a string, so _id, gps_time and speed are parsed
					   // back where they are used.
					   String dat = cursor.getString(colIndex);
					   map.put(name, dat);
				   }
				   entries.add(map);
			   }
			   // A null cursor leaves the list empty.
			   cursor.close();
		   }
	}
	
	/**
	 * get string of entry
	 * @return String of entry
	 */
	final String getEntry() {
		return this.entry;
	}

	/**
	 * set index of current selected position
	 * @param position Integer
	 */
	@Override
	public final void selectItem(final int position) {
	   // Positions outside the list are ignored and the old selection stays.
	   if (position >= 0 && position < getCount()) {
	       this.selectedPosition = position;
	       // The row's database _id, not its position, goes to LocMngActivity.selectedEntryId.
	       LocMngActivity.selectedEntryId = (this.selectedPosition >= 0
	    		   && this.selectedPosition < this.entries.size()) ? 
					   Integer.parseInt(((String) ((Map) this.entries.get(this.selectedPosition)).get(
							   "_id")))
							   : -1;
	   }
	}

	/**
	 * find position of selected item
	 * @param itemId Integer of item id
	 * @return Integer of selected position
	 */
	final int findPositionById(final int itemId) {
	    // Linear scan by _id. Returns -1 when no loaded row has it, for example when disp_num left
	    // that row out.
	    int count = 0;
	    for (Map curItem : (List<Map>) this.entries) {
	        if (Integer.parseInt((String) curItem.get("_id")) == itemId) {
	            return count;
	        }
	        count++;
	    }
	    return -1;
	}

	/**
	 * get count of entries
	 * @return Integer
	 */
	@Override
	public final int getCount(){
		return this.entries.size();
	}

	/**
	 * get item of entry index
	 * @param position Integer of index
	 * @return Object of entry
	 */
	@Override
	public final Object getItem(final int position) {
		// In range this returns the _id as a String; out of range it returns the Integer -1.
		return (position >= 0 && position < this.entries.size())? 
				String.valueOf(Integer.parseInt((String)((Map)this.entries.get(
				        position)).get("_id"))) : -1;
	}

	/**
	 * get entry id
	 * @param position Integer of index position
	 * @return long of ID
	 */
	@Override
	public final long getItemId(final int position) {
		// The ID is the list position, not the database _id; getItem and findPositionById deal in
		// _id.
		return position;
	}

	/**
	 * set view to LocationRowHolder and return view
	 * @param position Integer of position
	 * @param convertView View
	 * @param parent ViewGroup
	 * @return View
	 */
	@Override
	public final View getView(final int position,
			final View convertView,final ViewGroup parent) {
		View view = convertView;
		LocationRowHolder holder = null;
		
		// Recycled rows reuse the holder kept in their tag, so findViewById runs only when a row
		// is first inflated.
		if (view == null) {
			view = inflater.inflate(R.layout.location_row, parent, false);
			holder = new LocationRowHolder();
			holder.dateView = (TextView) view.findViewById(R.id.date);
			holder.statusView = (TextView) view.findViewById(R.id.status);
			view.setTag(holder);
		} else {
			holder = (LocationRowHolder) view.getTag();
		}

		// rows with a gps time show time, speed and status; others show date and name
		if (!((String)((Map)this.entries.get(
				position)).get("gps_time")).
				equals("none")) {
			// gps_time holds milliseconds since the epoch as text.
			long gpsTime = Long.parseLong((String)((Map)this.entries.get(
					position)).get("gps_time"));
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(gpsTime);
			DecimalFormat dformat = new DecimalFormat("00");
			int yy = cal.get(Calendar.YEAR);
			// Calendar months start at 0, hence the +1, so January is 1.
			int mm = cal.get(Calendar.MONTH) + 1;
			int dd = cal.get(Calendar.DATE);
			// Example: 2011, 3 and 5 give "2011-03-05"; splitting it again picks out "03" and
			// "05".
			String ymd = new StringBuilder().append(yy).append("-").append(
					dformat.format(mm)).append("-").append(
							dformat.format(dd)).toString();
			String ymd2[] = ymd.split("-", -1);
			String hms = AppUtil.formatTime(gpsTime);
			// formatTime must return at least three parts joined by "-", or the index below fails.
			String hms2[] = hms.split("-", -1);
			// Label: one-based position padded to two places, then month/day and time. Position 2
			// gives " 3 03/05 " followed by the time.
			holder.dateView.setText(new StringBuilder().append(
					String.format("%2d ", position + 1)).append(ymd2[1]).append(
							"/").append(ymd2[2]).append(" ").append(hms2[0]).append(
									":").append(hms2[1]).append(":").append(hms2[2]).toString());

			String status = (String) ((Map)this.entries.get(
					position)).get("status");
			String provider = (String) ((Map)this.entries.get(
					position)).get("provider");
			String speed = "";
            if (showSpeed) {
                try {
                    // Speed times 3.6 turns metres per second into km/h. 0.5 gives 1.8, shown as
                    // "1.8km/h".
                    double speedKmh = 
                    	Double.parseDouble(((String) ((Map) this.entries.get(
                    			position)).get("speed"))) * 3.6;
                    // BigDecimal(double) keeps the double's binary error, which rounding to one
                    // place hides.
                    BigDecimal bd = new BigDecimal(speedKmh);
                    bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                    String dSpeed = bd.toString();
                    if (debugEnabled) {
                     	  String logMessage = "LocationAdapter"
                     			  							+ " val: " + dSpeed + "km/h";
                     	  Logger.init();
                    }
                    speed = new StringBuilder().append(dSpeed).append("km/h").toString();
				} catch (NumberFormatException e) {
					speed = "";
				}
            }

			holder.statusView.setText(new StringBuilder().append(speed).append(" ").append(
        			provider).append(" stat: ").append(
    				status).toString());
		} else {
			// Rows without a gps time show the stored date as month/day and the name. date must
			// hold two dashes.
			String ymd = (String) ((Map)this.entries.get(
					position)).get("date");
			String ymd2[] = ymd.split("-", -1);
			String name = (String) ((Map)this.entries.get(
					position)).get("name");
			holder.dateView.setText(new StringBuilder().append(
					String.format("%2d ", position + 1)).append(ymd2[1]).append("/").append(
							ymd2[2]).append(" ").append(name).toString());
		}
		
		// Every row sets its color, so a recycled view never keeps an earlier row's highlight.
		// ARGB: partly transparent blue, or fully transparent.
		if (this.selectedPosition ==  position) {
			view.setBackgroundColor(0x600000ff);
	    } else {
			view.setBackgroundColor(0x00000000);
	    }
		return view;
	}
}
