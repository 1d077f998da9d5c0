/*
 * Adapter for the ViewFlow on ColatoriumChangeStep1Fragment. Each list item is a drawable resource
 * id shown as the picture, and the caption is chosen by position from four fixed strings. A
 * recycled row view is reused when one is passed in.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.universal.R;

import java.util.List;

/**
 * @ClassName: FilterTypeAdapter
 */
final class FilterTypeAdapter extends BaseAdapter {

    // 図片集合
    private List items;
    private LayoutInflater inflater;
    // 画像
    private ImageView picView;
    // タイトル
    private TextView contentView;

    public FilterTypeAdapter(List items, Context ctx) {
        inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup perent) {
        if (view == null) {
            // Inflated with a null parent, so the layout parameters on the row layout's root are
            // not applied.
            view = inflater.inflate(R.layout.change_filter_item, null);
        }
        // The views are taken from the row being bound, fresh or recycled.
        // 画像
        picView = (ImageView) view.findViewById(R.id.change_filter_pic);
        // タイトル
        contentView = (TextView) view.findViewById(R.id.change_filter_content);
        // Items have to be Integer resource ids; any other type fails this cast.
        int pic = (Integer) getItem(position);
        picView.setImageResource(pic);

        // Captions exist for positions 0 to 3, matching the four pictures Step 1 supplies; other
        // positions get no setText call.
        if (position == 0) {
            contentView.setText(R.string.change_filter_content1);
        } else if (position == 1) {
            contentView.setText(R.string.change_filter_content2);
        } else if (position == 2) {
            contentView.setText(R.string.change_filter_content3);
        } else if (position == 3) {
            contentView.setText(R.string.change_filter_content4);
        }

        return view;
    }

}
