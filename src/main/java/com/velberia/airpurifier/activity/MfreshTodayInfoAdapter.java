/*
 * Supplies the cells of the Mfresh today-info grid. Icon ids and titles come from array resources
 * loaded once in the constructor. getView reuses cells through a MfreshTodayInfoViewHolder kept in
 * the view's tag and fills them from the activity's device: cell 0 shows physical value 1 with the
 * temperature unit, and cell 1 shows physical value 2 with a percent sign.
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
final class MfreshTodayInfoAdapter extends BaseAdapter {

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
	final ActivityDeviceDetail_Mfresh activity;
	

	/**
	 * Instantiates a new today info adapter.
	 * 
	 * @param mfreshActivity
	 *            the mfresh activity
	 * @param context
	 *            the context
	 */
	public MfreshTodayInfoAdapter(ActivityDeviceDetail_Mfresh mfreshActivity,
			Context context) {
		activity = mfreshActivity;
		this.context = context;
		inflater = LayoutInflater.from(context);
		TypedArray iconTypeArray = context.getResources().obtainTypedArray(
				R.array.array_today_info_icon_for_mfresh);
		// The ids are copied out so the TypedArray can be recycled at once; an entry that is not a
		// resource becomes 0.
		int iconCount = iconTypeArray.length();
		iconIds = new int[iconCount];
		for (int i = 0; i < iconCount; i++) {
			iconIds[i] = iconTypeArray.getResourceId(i, 0);
		}
		iconTypeArray.recycle();
		titles = context.getResources().getStringArray(
				R.array.array_today_info_title_for_mfresh);
	}

	@Override
	public final int getCount() {
		// The count is fixed at 2, so both resource arrays must hold at least two entries.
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
		MfreshTodayInfoViewHolder holder = null;
		// The children of a new cell are looked up once and cached in the tag; recycled cells
		// reuse the cached holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.today_info_grid_item, null);
			holder = new MfreshTodayInfoViewHolder(
					activity,
					(ImageView) ViewUtils.findView(convertView,
							R.id.grid_item_ic),
					(TextView) ViewUtils.findView(convertView,
							R.id.grid_item_title),
					(TextView) ViewUtils.findView(convertView,
							R.id.grid_item_content),
					(TextView) ViewUtils.findView(convertView,
							R.id.grid_item_unit));
			convertView.setTag(holder);
		} else {
			holder = (MfreshTodayInfoViewHolder) convertView.getTag();
		}
		// These are reset on every call, because a recycled cell may still hold another position's
		// values.
		holder.icon.setImageResource(iconIds[position]);
		holder.title.setText(titles[position]);
		// The unit colour is set to blue for every position, but the content colour is set only in
		// cases 0 and 1.
		holder.unit.setTextColor(activity.getResources().getColor(R.color.color_blue));
		switch (position) {
		case 0:
			holder.content.setText(activity.device.getPhyValue(1));
			holder.content.setTextColor(activity.getResources().getColor(R.color.color_blue));
			holder.unit.setVisibility(View.VISIBLE);
			holder.unit.setText(context.getString(R.string.temp_unit));
			break;
		case 1:
			holder.content.setText(activity.device.getPhyValue(2));
			holder.content.setTextColor(activity.getResources().getColor(R.color.color_blue));
			holder.unit.setVisibility(View.VISIBLE);
			holder.unit.setText("%");
			break;
		default:
			holder.content.setText("--");
			holder.unit.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}

}
