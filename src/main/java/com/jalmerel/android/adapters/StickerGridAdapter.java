/*
 * Adapts a fixed array of emoji strings to a grid: one centered 32sp text cell per entry, with the
 * cell position used as the item id.
 */
package com.jalmerel.android.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Grid of emoji stickers; each cell draws its emoji, and the editor turns a tapped cell's drawing
 * into a sticker.
 */
public class StickerGridAdapter extends BaseAdapter {

    private final Context context;
    private final String[] emojis;

    public StickerGridAdapter(Context context, String[] emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis.length;
    }

    @Override
    public Object getItem(int position) {
        return emojis[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself; the adapter never reorders the array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are, so only new cells get gravity and size; every
        // cell, new or reused, gets its text reset below.
        TextView emojiView = (TextView) convertView;
        if (emojiView == null) {
            emojiView = new TextView(context);
            emojiView.setGravity(Gravity.CENTER);
            emojiView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        }
        emojiView.setText(emojis[position]);
        return emojiView;
    }
}
