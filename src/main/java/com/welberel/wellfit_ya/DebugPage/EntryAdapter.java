/*
 * getItemViewType puts each row into one of two view types, so the ListView hands getView a
 * recycled convertView only from a row of the same kind. getView casts that view back to a
 * TextView for a section or a LinearLayout for an entry, or builds a new one through the create
 * methods when convertView is null, then fills in the text. Every size is given in dp and turned
 * into pixels by dp().
 */
package com.welberel.wellfit_ya.DebugPage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows SectionItem rows as headers and DebugItem rows as a main text with a sub text below. Rows
 * are built in code, so no layout resource is needed. Positions are the indexes of the list passed
 * in.
 */
public class EntryAdapter extends ArrayAdapter<Item> {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ENTRY = 1;

    public EntryAdapter(Context context, ArrayList<Item> items) {
        // Resource id 0 is passed because getView is overridden and never inflates a layout from
        // it.
        super(context, 0, items);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns (0 and 1), or the list
        // could recycle a header view into an entry row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isSection() ? TYPE_SECTION : TYPE_ENTRY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);
        if (item.isSection()) {
            // The cast holds because a recycled convertView always comes from a row of the same
            // view type.
            TextView titleView = (TextView) convertView;
            if (titleView == null) {
                titleView = createSectionView();
            }
            titleView.setText(((SectionItem) item).getTitle());
            return titleView;
        }

        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = createEntryView();
        }
        // Any item whose isSection is false is treated as a DebugItem, so another Item type would
        // throw ClassCastException here.
        DebugItem entry = (DebugItem) item;
        ((TextView) row.getChildAt(0)).setText(entry.main_txt);
        ((TextView) row.getChildAt(1)).setText(entry.sub_txt);
        return row;
    }

    private TextView createSectionView() {
        int padding = dp(8);
        TextView titleView = new TextView(getContext());
        titleView.setPadding(dp(16), padding, dp(16), padding);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(14);
        titleView.setBackgroundColor(Color.LTGRAY);
        titleView.setTextColor(Color.BLACK);
        return titleView;
    }

    /**
     * Child 0 is the main text, child 1 the sub text.
     */
    private LinearLayout createEntryView() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(16), dp(12), dp(16), dp(12));

        TextView mainText = new TextView(getContext());
        mainText.setTextSize(18);
        row.addView(mainText);

        TextView subText = new TextView(getContext());
        subText.setTextSize(14);
        subText.setTextColor(Color.GRAY);
        row.addView(subText);
        return row;
    }

    private int dp(int value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: dp(12) at density 2.625 is
        // 31.5 + 0.5 = 32.0, giving 32.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
