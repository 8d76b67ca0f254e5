package com.dorvivio.android.font.hipbits.weather.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling list: it shows one cell for each item of the ListAdapter given to
 * setAdapter, side by side in one row.
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout row;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        row.removeAllViews();
        for (int position = 0; position < adapter.getCount(); position++) {
            row.addView(adapter.getView(position, null, row));
        }
    }
}
