/*
 * Fills a grid with readings from the detail activity's device. The constructor loads icon ids and
 * titles from two resource arrays. Each cell reuses a tagged holder, sets its icon and title by
 * position, and then fills the value: position 0 shows reading 1 minus 50 with a temperature unit,
 * position 1 shows reading 2 with a percent unit, and other positions show a dash without a unit.
 */
package com.velberia.airpurifier.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ViewUtils;

final class TodayInfoGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private int[] iconIds;
    private String[] titles;
    /**
     * The constructor sets this to 2, so both resource arrays need at least two entries, or
     * getView indexes past their end.
     */
    private int count;

    final ActivityDeviceDetail_TCL activity;

    public TodayInfoGridAdapter(ActivityDeviceDetail_TCL activity, Context context) {
        this.count = 2;
        this.activity = activity;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.array_today_info_icon_for_tcl);
        int count = typedArray.length();
        iconIds = new int[count];
        for (int i = 0; i < count; i++) {
            // A missing entry yields 0 here instead of throwing.
            iconIds[i] = typedArray.getResourceId(i, 0);
        }
        // The TypedArray must be recycled once read; iconIds already holds the copied ids.
        typedArray.recycle();
        titles = context.getResources().getStringArray(R.array.array_today_info_title_for_tcl);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TodayInfoGridHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the item root's layout params are not applied through
            // a parent.
            convertView = inflater.inflate(R.layout.today_info_grid_item, null);

            holder = new TodayInfoGridHolder(
                    this.activity,
                    (ImageView) ViewUtils.findView(convertView, R.id.grid_item_ic),
                    (TextView) ViewUtils.findView(convertView, R.id.grid_item_title),
                    (TextView) ViewUtils.findView(convertView, R.id.grid_item_content),
                    (TextView) ViewUtils.findView(convertView, R.id.grid_item_unit));
            convertView.setTag(holder);
        } else {
            // Reused views carry the holder set when they were first inflated, so no view lookups
            // run again.
            holder = (TodayInfoGridHolder) convertView.getTag();
        }

        holder.icon.setImageResource(iconIds[position]);
        holder.title.setText(titles[position]);
        switch (position) {
            case 0: {
                // Screens of 240 dpi or less get smaller value and unit text.
                if (activity.getDensityDpi() <= 240) {
                    holder.content.setTextSize(20.0f);
                    holder.unit.setTextSize(11.0f);
                }
                // The raw value is text with an offset of 50, so "75" shows as 25. Text that is
                // not a number makes parseInt throw.
                holder.content.setText(Integer.parseInt(activity.device.getValue(1)) - 50 + "");
                holder.content.setTextColor(activity.getResources().getColor(R.color.color_blue));
                holder.unit.setVisibility(View.VISIBLE);
                holder.unit.setText(context.getString(R.string.temp_unit));
                break;
            }
            case 1: {
                if (activity.getDensityDpi() <= 240) {
                    holder.content.setTextSize(20.0f);
                    holder.unit.setTextSize(11.0f);
                }
                holder.content.setText(activity.device.getValue(2));
                holder.content.setTextColor(activity.getResources().getColor(R.color.color_blue));
                holder.unit.setVisibility(View.VISIBLE);
                holder.unit.setText(activity.getString(R.string.percent_nuit));
                break;
            }
            default: {
                holder.content.setText("--");
                holder.unit.setVisibility(View.GONE);
                break;
            }
        }
        return convertView;
    }
}
