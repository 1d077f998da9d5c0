/*
 * Supplies the cells of the Healthlead today-info grid. The constructor loads icon resource ids
 * and titles from array resources once. getView then inflates a cell or reuses one, finds its four
 * child views a single time and keeps them in a HealthleadTodayInfoViewHolder stored as the view's
 * tag. It fills each cell from the activity's device: cell 0 shows physical value 3 with the PM
 * unit, and cell 1 shows physical value 5 with the VOC unit.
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

/**
 * Adapter for the today info grid.
 */
final class HealthleadTodayInfoAdapter extends BaseAdapter {

    /** The item count. */
    private int itemCount = 2;

    /** The context. */
    private Context context;

    /** The inflater. */
    private LayoutInflater inflater;

    /** The icon ids. */
    private int[] iconIds;

    /** The titles. */
    private String[] titles;

    /** The activity. */
    final ActivityDeviceDetail_Healthlead activity;

    /**
     * Instantiates a new today info adapter.
     *
     * @param healthleadActivity
     *            the healthlead activity
     * @param context
     *            the context
     */
    public HealthleadTodayInfoAdapter(ActivityDeviceDetail_Healthlead healthleadActivity, Context context) {
        activity = healthleadActivity;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The icon ids are copied into a plain int array so the TypedArray can be recycled
        // straight away; an entry that is not a resource becomes 0.
        TypedArray iconTypeArray = context.getResources().obtainTypedArray(
                R.array.array_today_info_icon_for_healthlead);
        int iconCount = iconTypeArray.length();
        iconIds = new int[iconCount];
        for (int i = 0; i < iconCount; i++) {
            iconIds[i] = iconTypeArray.getResourceId(i, 0);
        }
        iconTypeArray.recycle();
        titles = context.getResources().getStringArray(R.array.array_today_info_title_for_healthlead);
    }

    @Override
    public final int getCount() {
        // The count is fixed at 2 whatever the array lengths, so both resource arrays need at
        // least two entries because getView indexes them by position.
        return itemCount;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        HealthleadTodayInfoViewHolder holder = null;
        // With no recycled cell, the layout is inflated and its children are looked up once; the
        // holder in the tag lets reused cells skip those lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.today_info_grid_item, null);
            holder = new HealthleadTodayInfoViewHolder(activity,
                    (ImageView) ViewUtils.findView(convertView, R.id.grid_item_ic), (TextView) ViewUtils.findView(convertView,
                            R.id.grid_item_title), (TextView) ViewUtils.findView(convertView, R.id.grid_item_content),
                    (TextView) ViewUtils.findView(convertView, R.id.grid_item_unit));
            convertView.setTag(holder);
        } else {
            holder = (HealthleadTodayInfoViewHolder) convertView.getTag();
        }
        // Icon and title are set on every call, because a recycled cell may still show another
        // position's values.
        holder.icon.setImageResource(iconIds[position]);
        holder.title.setText(titles[position]);
        switch (position) {
            case 0:
                // On screens of 240 dpi or less the text shrinks to 20 and 11 sp. Nothing sets
                // these sizes back, so on larger screens the layout's own sizes stay.
                if (ActivityDeviceDetail_Healthlead.getDensityDpi(activity) <= 240) {
                    holder.content.setTextSize(20.0f);
                    holder.unit.setTextSize(11.0f);
                }
                holder.content.setText(activity.device.getPhyValue(3));
                holder.content.setTextColor(activity.getResources().getColor(R.color.color_blue));
                holder.unit.setVisibility(View.VISIBLE);
                holder.unit.setText(context.getString(R.string.pm_unit));
                break;
            case 1:
                if (ActivityDeviceDetail_Healthlead.getDensityDpi(activity) <= 240) {
                	holder.content.setTextSize(20.0f);
                    holder.unit.setTextSize(11.0f);
                }
                holder.content.setText(activity.device.getPhyValue(5));
                holder.content.setTextColor(activity.getResources().getColor(R.color.color_blue));
                holder.unit.setVisibility(View.VISIBLE);
                holder.unit.setText(activity.getString(R.string.voc_unit));
                break;
            // Positions past 1 show a placeholder and hide the unit; with the count fixed at 2
            // this branch is not reached.
            default:
                holder.content.setText("--");
                holder.unit.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

}
