/*
 * Shows a device's timer schedule as list rows: each AutoSwitchItem becomes a row with its hour,
 * on or off action, repeat-day summary and a delete button. Rows reuse inflated views through an
 * AutoSwitchViewHolder kept as the view tag, and each delete button gets a DeleteClickListener
 * bound to that row's item.
 */
package com.velberia.airpurifier.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.app.AppHolder;
import com.galbemex.universal.R;

import java.util.List;

public final class AutoSwitchAdapter extends BaseAdapter {
	
	/**
	 * Package-visible so DeleteClickListener can send signals and build the delete request with
	 * it.
	 */
	Context context;
	private LayoutInflater inflater;
	public List items;
	private Typeface typeface;
	private String[] weekNames;
	
	public AutoSwitchAdapter(final Context context, List items) {
		this.context = context;
		this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Needs AppHolder's app to be set before any adapter is built.
        this.typeface = AppHolder.getInstance().app.getThinTypeface();
        // Indexed directly by the day numbers found in weekday.
        this.weekNames = context.getResources().getStringArray(R.array.array_week_days);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		AutoSwitchItem item = (AutoSwitchItem)getItem(position);
		AutoSwitchViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_device_auto_switch_item, viewGroup, false);
            holder = new AutoSwitchViewHolder((TextView)view.findViewById(R.id.tvHourIndicator),
            		(TextView)view.findViewById(R.id.tvHour),
            		(TextView)view.findViewById(R.id.tvTips),
            		(TextView)view.findViewById(R.id.tvStatus),
            		(ImageView)view.findViewById(R.id.imgDelete));
            view.setTag(holder);
        } else {
        	holder = (AutoSwitchViewHolder)view.getTag();
        }
        
        holder.hour.setTypeface(typeface);
        // A non-numeric hour shows as 00:00; "7" gives 07:00.
        int selectedHour = 0;
        if (TextUtils.isDigitsOnly(item.hour)) {
        	selectedHour = Integer.parseInt(item.hour);
        }
        holder.hour.setText(String.format("%02d:00", selectedHour));
        
        // 关或开
        if (item.status.equals("1")) {
        	holder.status.setText(R.string.timer_turn_on);
        } else if (item.status.equals("2")) {
        	holder.status.setText(R.string.timer_turn_off);
        } else {
        	holder.status.setText("--");
        }
        // weekday is a comma-separated list of day numbers; the matches below need exact order, so
        // "6,0" falls through to the per-day list.
        String[] selectedWeeks = item.weekday.split(",");
        // 周末
        if (selectedWeeks.length == 2
        	&& selectedWeeks[0].equals("0")
        	&& selectedWeeks[1].equals("6")) {
        	holder.tips.setText(R.string.timer_work_weekday); 	
        } else {
        	// 工作日
	        if (selectedWeeks.length == 5
	        && selectedWeeks[0].equals("1")
	        && selectedWeeks[1].equals("2")
	        && selectedWeeks[2].equals("3")
	        && selectedWeeks[3].equals("4")
	        && selectedWeeks[4].equals("5")) {
	        	holder.tips.setText(R.string.timer_work_workday);	
	        } else {
	        	// 每天
	        	if (selectedWeeks.length == 7) {
	            	holder.tips.setText(R.string.timer_work_everyday);
	            } else {
	            	// For "1,3": the names of days 1 and 3 are joined by commas, the trailing
	            	// comma is cut, then a space and the repeat word are added.
	            	String tipsMsg = "";
	            	boolean hasItem = false;
	            	for (String weekDay : selectedWeeks) {
	            		int index = Integer.parseInt(weekDay);
	            		String weekWord = weekNames[index];
	            		tipsMsg += weekWord + ",";
	            		hasItem = true;
	            	}
	            	if (hasItem == true) {
	            		tipsMsg = tipsMsg.substring(0, tipsMsg.length()-1);
	            	}
	            	tipsMsg += " ";
	            	tipsMsg += context.getString(R.string.timer_str_repeat);
	            	holder.tips.setText(tipsMsg);
	            }
	        }
        }
        // 删除
        holder.deleteImage.setOnClickListener(new DeleteClickListener(this, item));
        
        return view;
	}
}
