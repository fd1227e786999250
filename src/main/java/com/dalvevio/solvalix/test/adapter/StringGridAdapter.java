/*
 * Adapts a string array to a grid: each position shows its string in one centered TextView, and
 * the position serves as the item id.
 */
package com.dalvevio.solvalix.test.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One text cell per string, for a GridView (the lottery winners' nicknames).
 */
public class StringGridAdapter extends BaseAdapter {
    private final Context context;
    private final String[] items;

    public StringGridAdapter(Context context, String[] items) {
        this.context = context;
        // A null array becomes an empty one, so getCount returns 0 and no method dereferences
        // null; a non-null array is kept as given, without copying.
        this.items = items == null ? new String[0] : items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only when it is a TextView, and its gravity and text are reset
        // every time so it never shows a previous item's string.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setText(items[position]);
        return cell;
    }
}
