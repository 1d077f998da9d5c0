package com.velberia.airpurifier.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the four child views of one grid item for reuse through the view tag.
 */
final class MfreshTodayInfoViewHolder {

	/** The icon. */
	public ImageView icon;

	/** The title. */
	public TextView title;

	/** The content. */
	public TextView content;

	/** The unit. */
	public TextView unit;

	/** The activity. */
	final ActivityDeviceDetail_Mfresh activity;

	/**
	 * Instantiates a new mfresh today info view holder.
	 * 
	 * @param mfreshActivity
	 *            the mfresh activity
	 * @param iconView
	 *            the icon view
	 * @param titleView
	 *            the title view
	 * @param contentView
	 *            the content view
	 * @param unitView
	 *            the unit view
	 */
	public MfreshTodayInfoViewHolder(ActivityDeviceDetail_Mfresh mfreshActivity,
			ImageView iconView, TextView titleView, TextView contentView,
			TextView unitView) {
		activity = mfreshActivity;
		icon = iconView;
		title = titleView;
		content = contentView;
		unit = unitView;
	}

}
