/*
 * Displays a summary read from the INTENT_DATA_NAME JSON: total_filter_mg fills two texts, and
 * indoor_avg_pm25 fills a number, a colored HTML line and a suggestion. All values are set once in
 * onCreate, and both buttons only finish the activity.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbemex.universal.R;
import com.velberia.airpurifier.view.CircleProgressView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the filter result of a night (the ranking JSON given as INTENT_DATA_NAME): the PM2.5
 * filtered and the indoor average.
 */
public class ActivityResult extends Activity implements View.OnClickListener{
	private TextView statusDescText;
	private Button continueCleanButton;
	private TextView totalText;
	private TextView indoorPmText;
	private TextView suggestText;
	private TextView filterStatusText;
	private TextView percentText;
	private CircleProgressView circleProgress;
	private LinearLayout frameLayoutReturn;
	/**
	 * From total_filter_mg; it stays 0 when the key is missing or the JSON fails to parse.
	 */
	private int totalFilter;
	/**
	 * Holds indoor_avg_pm25, not a percentage; compared with 75 to choose the color and the
	 * suggestion.
	 */
	private int percent;
	/**
	 * Font tags for Html.fromHtml: PREFIX wraps values of 75 and up, and PREFIX2 wraps values
	 * below 75.
	 */
	private final static String PREFIX = "<font color='#D60000'>";
	private final static String PREFIX2 = "<font color='#2cd00c'>";
	private final static String SUFFIX = "</font>";
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_activity_result);	
		try {
			// On failure finish() is called, but the rest of onCreate still runs and binds the
			// views.
			JSONObject data = new JSONObject(getIntent().getStringExtra("INTENT_DATA_NAME"));
			totalFilter = data.optInt("total_filter_mg");
			percent = data.optInt("indoor_avg_pm25");
		} catch (JSONException e) {
			finish();
			e.printStackTrace();
		}
		statusDescText = (TextView) findViewById(R.id.text_view_status_desc);
		totalText = (TextView) findViewById(R.id.text_view_total);
		indoorPmText = (TextView) findViewById(R.id.text_indoor_PM2_5);
		suggestText = (TextView) findViewById(R.id.suggest_content);
		percentText = (TextView) findViewById(R.id.txt_percent);
		filterStatusText = (TextView) findViewById(R.id.text_view_filter_status);
		frameLayoutReturn = (LinearLayout) findViewById(R.id.FrameLayoutReturn);
		frameLayoutReturn.setOnClickListener(this);
		circleProgress = (CircleProgressView) findViewById(R.id.circle_view);
		continueCleanButton = (Button) findViewById(R.id.continue_clean);
		continueCleanButton.setOnClickListener(this);
		//设置数据
		circleProgress.setProgress(100);
		statusDescText.setText(getResources().getString(R.string.msg_filter_total, String.valueOf(totalFilter)));
		totalText.setText(getResources().getString(R.string.msg_filter_total2, String.valueOf(totalFilter)));
		percentText.setText(String.valueOf(percent));
		String colora;
		// For example, 74 gets PREFIX2 and the good suggestion, while 75 gets PREFIX and the bad
		// one.
		if(percent < 75){
			colora = PREFIX2 + percent + SUFFIX;
		}else{
			colora = PREFIX + percent + SUFFIX;
		}
		// The string resource receives the wrapped tag text, and Html.fromHtml turns the font tag
		// into colored text.
		indoorPmText.setText(Html.fromHtml(getResources().getString(R.string.indoor_pm_value, colora)));
		String suggest;
		if (percent<75) {
			suggest = getResources().getString(R.string.suggest_content_good);
		}else{
			suggest = getResources().getString(R.string.suggest_content_bad);
		}
		suggestText.setText(suggest);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Both buttons only close this screen, returning to the previous activity.
		case R.id.continue_clean:
			finish();
			break;
		case R.id.FrameLayoutReturn:
			finish();
			break;
		}
	}


	 
}
