/*
 * Shows one night's air-quality ranking for a purifier, or a no-data panel in its place. The
 * ranking covers indoor, outdoor and comparison-city PM2.5, filter work, a ranking headline and a
 * history graph. onCreate takes ranking JSON from the INTENT_RANK_INFO extra and caches it per
 * device. Without the extra, the hour of day and the current device's cached entry choose between
 * a cached ranking and one of several no-data messages. parseRankInfo fills the ranking views and
 * the fields that the share dialog, ActivityResult and the StatsReporter calls read later. Each
 * exit path and the share button report through StatsReporter.reportTurnOff.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.base.log.CmLogger;
import com.galbemex.device.Device;
import com.galbemex.device.core.GalbemexDevice;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.universal.R;
import com.galbemex.util.StringAbbreviator;
import com.galbemex.wifi.HistoryInfo;
import com.velberia.airpurifier.citylist.RankInfo;
import com.velberia.airpurifier.citylist.RankInfoManager;
import com.velberia.airpurifier.citylist.ShareStat;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.citylist.ViewUtils;
import com.velberia.airpurifier.view.ShareContent;
import com.velberia.airpurifier.view.ShareView;
import com.velberia.airpurifier.view.custom.ShaderOnlyGraphView;
import com.xxx.framework.util.ImageUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRanking extends Activity implements View.OnClickListener{
	
	/**
	 * Created once with this activity and registered only between onResume and onPause, for
	 * system-dialog-close broadcasts.
	 */
	private BroadcastReceiver receiver = new RankReceiver(this);
	/**
	 * Read from stat_time_length; used in the header texts, the PM2.5 mass estimate, the share
	 * stats and every report call.
	 */
	int statTimeLength;
	private ViewGroup printScreenRoot;
	private ShareView shareDialog;
	private TextView headTitle1;
	private TextView headTitle2;
	private TextView headTitle3;
	private TextView headContent;
	private TextView indoorPmTitle;
	private TextView indoorPmValue;
	private TextView samplePmTitle;
	private TextView samplePmValue;
	private TextView outdoorPmTitle;
	private TextView outdoorPmValue;
	private TextView sampleCityName;
	private TextView filterContent;
	private TextView totalContent;
	private Button shareButton;	
	/**
	 * Compared with levelGood and levelNormal; any other value selects the bad layout in
	 * parseRankInfo.
	 */
	private int rankLevel;
	private String rankPlace;
	private int rank;
	private String equalCity;
	/**
	 * Values of rank_level that pick the good and normal layouts in parseRankInfo.
	 */
	private static int levelGood = 1;
	private static int levelNormal = 2;
	/*** 室内平均pm2.5*/
	int indoorAvgPm25;
	/*** 室外平均pm2.5*/
	int outdoorAvgPm25;
	private ImageView headBg;
	private LinearLayout rankingLayout;
	private RelativeLayout noDataLayout;
	private String deviceId;
	private TextView noDataDeviceName;
	private String deviceName;
	private ImageView backHomeButton;
	private View backView;
	private LinearLayout sleepNoResultLayout;
	/*** 滤芯使用百分比*/
	private int filterPercent;
	/*** 空气等级标记图片*/ 
	private ImageView flagIndoorImg;
	/**
	 * Read from total_filter_mg and only passed on to the report calls in this class.
	 */
	int totalFilterMg;
	/*** 图表 */
	private ShaderOnlyGraphView graphView;
	
	/*** 分享布局 */
	private View shareView;
	/*** 分享线布局 */
	private View shareLine;
	
	/**
	 * Starts true and stays true unless parseRankInfo takes the bad branch; it gates the share
	 * capture and decides whether 2 or 3 goes to each report.
	 */
	boolean shareEnabled = true;
	/**
	 * Passed to every report: 1 when the ranking comes in the intent, 3 when a cached ranking is
	 * shown, otherwise 0.
	 */
	int resultType;
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layout_activity_ranking);
		headTitle1 = (TextView) findViewById(R.id.ranking_head_title1);
		headTitle2 = (TextView) findViewById(R.id.ranking_head_title2);
		headTitle3 = (TextView) findViewById(R.id.ranking_head_title3);
		headContent = (TextView) findViewById(R.id.ranking_head_content);
		headBg = (ImageView) findViewById(R.id.head_layout_bg);
		indoorPmTitle = (TextView) findViewById(R.id.indoor_pm_title);
		samplePmTitle = (TextView) findViewById(R.id.sample_pm_title);
		outdoorPmTitle = (TextView) findViewById(R.id.outdoor_pm_title);
		indoorPmValue = (TextView) findViewById(R.id.indoor_pm_value);
		samplePmValue = (TextView) findViewById(R.id.sample_pm_value);
		outdoorPmValue = (TextView) findViewById(R.id.outdoor_pm_value);
		sampleCityName = (TextView) findViewById(R.id.sample_city_name);
		filterContent = (TextView) findViewById(R.id.ranking_filter_content);
		filterContent.setOnClickListener(this);
		totalContent = (TextView) findViewById(R.id.ranking_total_content);
		flagIndoorImg = (ImageView) findViewById(R.id.flag_indoor_img);
		
		printScreenRoot = (ViewGroup) ViewUtils.findView(this, R.id.rlt_printscreen);
		shareButton = (Button) ViewUtils.findView(this, R.id.btn_share);
		backView = ViewUtils.findView(this, R.id.iv_title_back);
		backView.setOnClickListener(this);
		graphView = (ShaderOnlyGraphView) ViewUtils.findView(this, R.id.sgv_graph);
		shareLine = ViewUtils.findView(this, R.id.vi_share_line);
		shareButton.setOnClickListener(this);
		shareView = this.getLayoutInflater().inflate(R.layout.view_share, null, false);
		
		rankingLayout = (LinearLayout) ViewUtils.findView(this, R.id.ranking_lyt);
		noDataLayout = (RelativeLayout) ViewUtils.findView(this, R.id.no_data_lyt );
		noDataDeviceName = (TextView) ViewUtils.findView(this, R.id.no_data_device_name );
		backHomeButton = (ImageView) findViewById(R.id.image_back_home);
		backHomeButton.setOnClickListener(this);
		sleepNoResultLayout = (LinearLayout) findViewById(R.id.sleep_no_result_btn_lyt);
		sleepNoResultLayout.setOnClickListener(this);
		
		// Bound before the branches below because every no-data path writes to it.
		noDataContent = (TextView) ViewUtils.findView(this, R.id.no_data_contant );
		
	
		// A ranking delivered in the intent takes priority over the cache and over the time-of-day
		// rules below.
		String rankInfo = this.getIntent().getStringExtra("INTENT_RANK_INFO");
		if (null != rankInfo) {
			
			resultType = 1;
			
			rankingLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			
			// optString gives an empty string when did is missing, and parseRankInfo returns null
			// if the text is not a JSON object; either way the ranking is shown but not cached.
			String did = parseRankInfo(rankInfo);
			
			if (!android.text.TextUtils.isEmpty(did)) {
				RankInfoManager.getInstance().putRankInfo(did, rankInfo).saveShowTime();
			}
			
		} else {
			
			resultType = 0;
			
			// Without the extra the current device decides; with no device only an error is logged
			// and both layouts keep their visibility from the layout file.
			Device currentDevice = DeviceManager.getCurrentDevice();
			if (null == currentDevice) {
				CmLogger.error("rank", "ActivityRanking device = null");
			} else {
				
				// The name goes through StringAbbreviator with a limit of 15 before it is shown in
				// the no-data panel.
				deviceName = StringAbbreviator.abbreviate(currentDevice.getName(), 15);
				noDataDeviceName.setText(deviceName);
				deviceId = currentDevice.getDid();
				long now = System.currentTimeMillis();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(now);
				// The local hour, 0 to 23, splits the logic into before 7, 7 to 18, and 19
				// onwards.
				int hour = c.get(Calendar.HOUR_OF_DAY);
				
				if (null != deviceId) {
					// Both layouts start hidden; each branch below reveals one of them, except the
					// early return on an unexpected power state.
					rankingLayout.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
				
					CmLogger.debug("rank", "ActivityRanking mDid = " + deviceId);
					RankInfoManager mgr = RankInfoManager.getInstance();
					RankInfo rankInfoForDid = mgr.getRankInfo(deviceId);
					
					// Before 7:00 the time-out message is shown even when a cached ranking exists.
					if (hour < 7) {
						rankingLayout.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						noDataContent.setText(this.getString(R.string.no_data_content_of_time_out));
						noDataDeviceName.setText(deviceName);
					} else if (hour < 19) {
						if (null == rankInfoForDid || TextUtils.isEmpty(rankInfoForDid.rankInfo)) {
							showNoDataForNight();
						} else {
							showCachedRank(rankInfoForDid);
						}
					} else if (null == rankInfoForDid || TextUtils.isEmpty(rankInfoForDid.rankInfo)) {
						if (1 == currentDevice.getPowerState()) {
							rankingLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							noDataContent.setText(this.getString(R.string.remain_turn_on_device));
							noDataDeviceName.setText(deviceName);
						} else {
							
							// Any power state other than 0 or 1 leaves onCreate here with both
							// layouts hidden.
							if (currentDevice.getPowerState() != 0) {
								return ;
							}
							
							showNoDataForNight();
						}
					} else {
						
						showCachedRank(rankInfoForDid);
					}
				} else {
					// A device without a did gets the sleep-no-result message.
					showNoDataForNight();
				}
			}
		}
	}
	private TextView noDataContent;
	/** The ranking shown, handed to ActivityResult. */
	private String rankJson;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			// super.onBackPressed is called so the override below does not report a second time;
			// this path reports itself, with 0.
			super.onBackPressed();
			StatsReporter.reportTurnOff(statTimeLength, indoorAvgPm25, outdoorAvgPm25, totalFilterMg, 
					0, 
					shareEnabled ? 2 : 3,
					resultType);
			break;
		case R.id.btn_share:
			if (shareEnabled) {
				// The back arrow is hidden and the share line shown only for the capture, so the
				// shared image differs from the screen; both are restored right after.
				backView.setVisibility(View.INVISIBLE);
				shareLine.setVisibility(View.VISIBLE);
				Bitmap image = ImageUtil.captureView(printScreenRoot);
				backView.setVisibility(View.VISIBLE);
				shareLine.setVisibility(View.INVISIBLE);
				
				// Created on the first share and reused for later ones.
				if (shareDialog == null) {
					shareDialog = new ShareView(this);
				}
				ShareContent content = new ShareContent();
				content.title = "空气净化器";
				content.image = image;
				shareDialog.setShareContent(content);
				// The stats come from the last parseRankInfo; before any parse they are the int
				// default of 0.
				ShareStat stat = new ShareStat(indoorAvgPm25, rank, statTimeLength);
				shareDialog.setShareStats(stat);
				shareDialog.showShareDialog();
			}
			
			// Reported with 1 on every press, even when shareEnabled is false and nothing is
			// shared.
			StatsReporter.reportTurnOff(statTimeLength, indoorAvgPm25, outdoorAvgPm25, totalFilterMg, 
					1, 
					shareEnabled ? 2 : 3,
					resultType);
			
			break;
		case R.id.image_back_home:
			super.onBackPressed();		
			StatsReporter.reportTurnOff(statTimeLength, indoorAvgPm25, outdoorAvgPm25, totalFilterMg, 
					0, 
					shareEnabled ? 2 : 3,
					resultType);
			
			
			break;
		case R.id.ranking_filter_content:
			// Passes the raw JSON last given to parseRankInfo; it is null if no ranking was
			// parsed.
			startActivity(new Intent(this, ActivityResult.class).putExtra("INTENT_DATA_NAME", rankJson));
			break;
		case R.id.sleep_no_result_btn_lyt:
			// Opens the device auto-switch settings screen from the no-data panel.
			startActivity(new Intent(this, ActivitySetDeviceAutoSwitch.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a ranking cached for the device: resultType becomes 3, the ranking layout is made
	 * visible, parseRankInfo fills the fields, and then the entry's show time is saved.
	 */
	private void showCachedRank(RankInfo rankInfoForDid) {
		String rankInfo = rankInfoForDid.rankInfo;
		resultType = 3;
		rankingLayout.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		parseRankInfo(rankInfo);
		rankInfoForDid.saveShowTime();
	}

	/**
	 * Shows the no-data panel with the sleep-no-result text; shared by the daytime, evening and
	 * no-did cases.
	 */
	private void showNoDataForNight() {
		CmLogger.warn("rank", ActivityRanking.this.getClass().getSimpleName() + " 昨晚无数据");
		rankingLayout.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
		noDataContent.setText(this.getString(R.string.sleep_no_result_content));
		noDataDeviceName.setText(deviceName);
	}
	
	/**
	 * Fills the ranking views and fields from the JSON and returns its did, or null when the text
	 * is not a JSON object. getInt and getString throw on a missing key, so a failure stops at
	 * that key: views set before it keep their new values and the rest keep their old ones.
	 */
	private String parseRankInfo(String rankInfo) {
		String did = null;
		JSONObject ranking = null;
		// Stored before parsing, so ActivityResult receives the text even when parsing fails.
		rankJson = rankInfo;
		try {
			ranking = new JSONObject(rankInfo);
			// Read first, so the caller still gets the did when a later key is missing.
			did = ranking.optString("did");
			
			indoorPmValue.setText(String.valueOf(ranking.getInt("indoor_avg_pm25")));
			indoorAvgPm25 = ranking.getInt("indoor_avg_pm25");
			setPmColor(indoorPmValue, indoorAvgPm25);
			setPmColor(indoorPmTitle, indoorAvgPm25);
			
			outdoorPmValue.setText(ranking.getInt("outdoor_avg_pm25") + "");
			outdoorAvgPm25 = ranking.getInt("outdoor_avg_pm25");
			setPmColor(outdoorPmValue, outdoorAvgPm25);
			setPmColor(outdoorPmTitle, outdoorAvgPm25);
			
			equalCity = ranking.getString("equal_city");
			sampleCityName.setText(ranking.getString("equal_city"));
			samplePmValue.setText(ranking.getInt("equal_pm25") + "");
			setPmColor(samplePmValue, ranking.getInt("equal_pm25"));
			setPmColor(samplePmTitle, ranking.getInt("equal_pm25"));
			totalFilterMg = ranking.getInt("total_filter_mg");
			statTimeLength = ranking.getInt("stat_time_length");
			filterPercent = ranking.getInt("filter_percent");
			
			
			// The filter amount is a per-type base times filter_percent with integer division, for
			// example 4380 * 37 / 100 = 1620. With no device a fixed 1911 is shown, and for any
			// other type the text is left as it was.
			GalbemexDevice device = (GalbemexDevice) DeviceManager.getDevice(did);
			if (null == device) {
				CmLogger.warn("Test", "null device");				
				filterContent.setText(String.format(this.getString(R.string.ranking_filter_content), 1911));
			} else if (device.getType() == 2000000001 || device.getType() == 2000000002) {
				filterContent.setText(String.format(this.getString(R.string.ranking_filter_content), 4380 * filterPercent / 100));
			} else if (device.getType() == 2000001000) {
				filterContent.setText(String.format(this.getString(R.string.ranking_filter_content), 2160 * filterPercent / 100));
			} else if (device.getType() == 1000000003) {
				filterContent.setText(String.format(this.getString(R.string.ranking_filter_content), 2000 * filterPercent / 100));
			} else if (device.getType() == 1000000001) {
				filterContent.setText(String.format(this.getString(R.string.ranking_filter_content), 2000 * filterPercent / 100));
			}
			totalContent.setText(String.format(this.getString(R.string.ranking_total_content), statTimeLength));
			
			rankPlace = ranking.getString("rank_place");
			rankLevel = ranking.getInt("rank_level");
			rank = ranking.getInt("rank");
			// Made visible on each parse; only the bad branch hides it again.
			shareButton.setVisibility(View.VISIBLE);
			// rank_level 1 shows the place and rank, and 2 shows the place and rank_percent with
			// the third title line visible. Any other value shows the bad header, turns sharing
			// off and hides the share button.
			if (rankLevel == levelGood) {	
				shareEnabled = true;
				headTitle1.setText(String.format(this.getString(R.string.ranking_head_title_good), rankPlace));
				headTitle2.setText(String.format(this.getString(R.string.ranking_head_ranking), rank));
				headContent.setText(String.format(this.getString(R.string.ranking_head_content), statTimeLength, equalCity));
				shareButton.setText(R.string.ranking_share_btn_content);
				headTitle3.setVisibility(View.GONE);
			} else if (rankLevel == levelNormal) {
				shareEnabled = true;
				headTitle1.setText(String.format(this.getString(R.string.ranking_head_title_normal), rankPlace));
				headTitle2.setText(ranking.getInt("rank_percent") + "%");
				headContent.setText(String.format(this.getString(R.string.ranking_head_content), statTimeLength, equalCity));
				headTitle3.setVisibility(View.VISIBLE);
				shareButton.setText(R.string.ranking_share_btn_content);
			} else {
				headBg.setImageResource(R.drawable.layout_ranking_bg_bad);

				shareEnabled = false;
				headTitle1.setText(this.getString(R.string.ranking_head_title_bad));
				headTitle2.setText(this.getString(R.string.ranking_head_title_bad2));
				headTitle3.setVisibility(View.GONE);
				
				// The excess mass is (indoor_avg_pm25 − equal_pm25) × stat_time_length × 0.0092,
				// floored; for example 80 − 30 = 50, and 50 × 8 × 0.0092 = 3.68 gives 3. A result
				// of 0 or less, as when indoor is not above the comparison city, puts the literal
				// 半 in the text instead of a number.
				int diff = ranking.getInt("indoor_avg_pm25") - ranking.getInt("equal_pm25");
				double diffPm25totalMg = diff * statTimeLength * 0.0092;
				int pm25TotalMg = (int) Math.floor(diffPm25totalMg);
				if (pm25TotalMg <= 0) {
					headContent.setText(String.format(this.getString(R.string.ranking_head_content_2), statTimeLength, "半"));
				} else {
					headContent.setText(String.format(this.getString(R.string.ranking_head_content_2), statTimeLength, pm25TotalMg));
				}
				
				flagIndoorImg.setImageResource(R.drawable.evil);
				shareButton.setText(R.string.ranking_share_btn_content2);
				shareButton.setVisibility(View.GONE);
			}
			// A missing indoor_pm25_list throws here, after every text view is filled, and leaves
			// the graph unchanged.
			JSONArray indoor_pm25_list = ranking.getJSONArray("indoor_pm25_list");
			HistoryInfo history = new HistoryInfo(indoor_pm25_list);

			graphView.setStatusHistory(history.points);
		} catch (JSONException e) {
			CmLogger.error("rank", "Activity Ranking 数据解析错误");
			e.printStackTrace();
		}
		
		return did;
	}

	/**
	 * Colors a PM2.5 text by band: under 36, 36–75, 76–115, 116–150, 151–250, and 251 and up map
	 * to pm_value_1 through pm_value_6; for example 80 gets pm_value_3.
	 */
	private void setPmColor(TextView indoorPm, int pm25) {
		if (pm25 < 36) {
			indoorPm.setTextColor(getResources().getColor(R.color.pm_value_1));
		} else if (pm25 < 76) {
			indoorPm.setTextColor(getResources().getColor(R.color.pm_value_2));
		} else if (pm25 < 116) {
			indoorPm.setTextColor(getResources().getColor(R.color.pm_value_3));
		} else if (pm25 < 151) {
			indoorPm.setTextColor(getResources().getColor(R.color.pm_value_4));
		} else if (pm25 < 251) {
			indoorPm.setTextColor(getResources().getColor(R.color.pm_value_5));
		} else {
			indoorPm.setTextColor(getResources().getColor(R.color.pm_value_6));
		}
	}

	@Override
	protected void onResume() {
		// Registered on each resume and unregistered in onPause, so the receiver is live only
		// while the activity is resumed.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(receiver);
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Reports with 0 before leaving; the title and home buttons call super directly to avoid a
		// second report.
		StatsReporter.reportTurnOff(statTimeLength, indoorAvgPm25, outdoorAvgPm25, totalFilterMg, 
				0, 
				shareEnabled ? 2 : 3,
				resultType);
		super.onBackPressed();
	}
}
