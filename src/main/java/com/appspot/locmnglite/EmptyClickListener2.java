/*
 * View click listener with an empty onClick; tapping the attached view triggers nothing from this
 * class.
 */
package com.appspot.locmnglite;

import android.view.View;

final class EmptyClickListener2 implements View.OnClickListener {
    final LocMngActivity activity;

    EmptyClickListener2(LocMngActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    }
}
