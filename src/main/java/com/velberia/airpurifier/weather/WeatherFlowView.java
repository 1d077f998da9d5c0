/*
 * A LinearLayout that inflates the weather flow layout into itself, finds the ViewFlow and its
 * CircleFlowIndicator, and attaches the indicator to the flow. setWeatherAdapter passes the card
 * adapter, such as WeatherAdapter, to that ViewFlow.
 */
package com.velberia.airpurifier.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.view.viewflow.CircleFlowIndicator;
import com.velberia.airpurifier.view.viewflow.ViewFlow;

public final class WeatherFlowView extends LinearLayout {

	private View rootView;
	private Context context;
	private ViewFlow viewFlow;
	public WeatherFlowView(Context context) {
		super(context);
		this.context = context;
		// With attachToRoot set to true, the inflated views are added to this layout, and inflate
		// returns this view, so rootView is the layout itself.
		rootView = LayoutInflater.from(this.context).inflate(R.layout.view_flow_weather, this, true);
		viewFlow = (ViewFlow) ViewUtils.findView(rootView, R.id.vf_devices);
		CircleFlowIndicator cfi = (CircleFlowIndicator) ViewUtils.findView(rootView, R.id.cfi_devices);
		viewFlow.setFlowIndicator(cfi);
	}
	

	/**
	 * The weather cards page through the flow view.
	 */
	public void setWeatherAdapter(Adapter adapter) {
		viewFlow.setAdapter(adapter);
	}
}
