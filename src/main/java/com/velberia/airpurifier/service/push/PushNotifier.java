/*
 * Builds and posts the app's rank and sleep reminders with a custom RemoteViews layout. Each show
 * method parses a JSON string, chooses texts and images, then passes buildRemoteViews output and a
 * broadcast PendingIntent from buildClickIntent to buildNotification and posts under
 * RANK_NOTIFICATION_ID or SLEEP_NOTIFICATION_ID. The rank path also opens a float window whose
 * click goes to NotifyClickListener with the same intent.
 */
package com.velberia.airpurifier.service.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.cm.base.log.CmLogger;
import com.galbemex.app.AppHolder;
import com.galbemex.universal.R;
import com.velberia.airpurifier.citylist.FloatWindow;
import com.velberia.airpurifier.citylist.FloatWindowView;
import com.velberia.airpurifier.citylist.StatsReporter;
import com.velberia.airpurifier.util.DeviceModelUtil;
import com.velberia.airpurifier.weather.AqiLevel;
import com.velberia.airpurifier.weather.AqiLevelSwitchMap;
import com.xxx.framework.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushNotifier implements PushNotificationIds
{

  Context context;

  NotificationManager notificationManager;

  /**
   * Drawable ids from array_pm_bg in array order; sleep type t reads entry t-1, so only indices 1
   * to 5 are used here.
   */
  int[] bgResourceIds;

  protected PushNotifier(Context context)
  {
    this.context = context;
    this.notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    TypedArray bgTypedArray = this.context.getResources()
        .obtainTypedArray(R.array.array_pm_bg);
    int bgSize = bgTypedArray.length();
    bgResourceIds = new int[bgSize];
    for (int i = 0; i < bgSize; ++i)
    {
      // An entry that is not a resource becomes 0, which buildRemoteViews treats as no background.
      bgResourceIds[i] = bgTypedArray.getResourceId(i, 0);
    }
    // The TypedArray must be recycled once the ids are copied out.
    bgTypedArray.recycle();
  }

  public final void cancelNotification(int notificationId)
  {
    // Id 0 is skipped without calling NotificationManager.
    if (notificationId != 0)
    {
      notificationManager.cancel(notificationId);
    }
  }

  /**
   * A missing required key raises JSONException, which is caught and logged, so nothing is posted
   * or shown.
   */
  public final void showRankNotification(String rankInfo)
  {
    String message = null; //排名信息
    String title = null;
    int type = 5;
    try
    {
      JSONObject jsonObject = new JSONObject(rankInfo);
      String rankPlace = jsonObject.getString("rank_place");
      String equalCity = jsonObject.getString("equal_city");

      // An empty equal_city or the text null ends the call before anything is posted.
      if (TextUtils.isEmpty(equalCity) || equalCity.equals("null"))
      {
        CmLogger.error("rank", getClass().getSimpleName() + "弹出信息解析异常 equalsCityName为空");
        return;
      }

      int day = jsonObject.getInt("stat_time_length");

      // rank_level picks the texts: 1 uses rank, 2 uses rank_percent, 3 compares PM2.5 averages;
      // any other level leaves title and message null.
      if (1 == jsonObject.getInt("rank_level"))
      {
        int rank = jsonObject.getInt("rank");
        title = context.getString(R.string.notification_rank_title_1, rankPlace, String.valueOf(rank));
        message = context.getString(R.string.notification_rank_content_1, String.valueOf(day), equalCity);

      } else if (2 == jsonObject.getInt("rank_level"))
      {
        int rankPercent = jsonObject.getInt("rank_percent");
        title = context.getString(R.string.notification_rank_title_2, rankPlace, String.valueOf(rankPercent));
        message = context.getString(R.string.notification_rank_content_2, String.valueOf(day), equalCity);
      } else if (3 == jsonObject.getInt("rank_level"))
      {
        int indoor_avg_pm25 = jsonObject.getInt("indoor_avg_pm25");
        int equal_pm25 = jsonObject.getInt("equal_pm25");
        // The gap is scaled by 0.0092 per day and truncated: indoor 80, equal 30 over 7 days gives
        // 50 × 0.0644 = 3.22, so 3; a result of 0 or less shows the half string instead.
        int delta = (int) ((indoor_avg_pm25 - equal_pm25) * (0.0092 * day));
        String delta2 = String.valueOf(delta);
        if (delta <= 0)
        {
          delta2 = context.getString(R.string.half);
        }
        title = context.getString(R.string.notification_rank_title_3);
        message = context.getString(R.string.notification_rank_content_3, String.valueOf(day), equalCity, delta2);
      }
      Logger2.info(getClass(), "qzx_rank sendRankNotification");
      // Type 5 makes buildClickIntent attach the raw rankInfo JSON.
      Intent clickIntent = buildClickIntent(type, rankInfo);
      // Request code RANK_NOTIFICATION_ID with FLAG_UPDATE_CURRENT makes a later rank post update
      // the extras of the earlier PendingIntent instead of adding one.
      Notification n = buildNotification(buildRemoteViews(0, 0, title,
              message, null), PendingIntent.getBroadcast(context,
              RANK_NOTIFICATION_ID, clickIntent,
              PendingIntent.FLAG_UPDATE_CURRENT));
      Logger2.info(getClass(), "-----------------sendRankNotification type: " + type + " " + message);
      notificationManager.notify(RANK_NOTIFICATION_ID, n);
      StatsReporter.reportNotification("sh", type, 0);


      FloatWindowView floatWindowView = new FloatWindow(context);
      floatWindowView.setOnClickAction(new NotifyClickListener(this, clickIntent));
      floatWindowView.setText(R.id.title, title);
      floatWindowView.setText(R.id.message, message);

      floatWindowView.show();
      StatsReporter.reportNotification("fl", type, 0);


    } catch (JSONException e)
    {
      CmLogger.error("rank", getClass().getSimpleName() + "弹出信息解析异常");
      e.printStackTrace();
    }
  }

  /**
   * out_pm25, filter_percent and on_percent are all required; a missing key is caught and only
   * printed.
   */
  public final void showSleepNotification(String message)
  {
    try
    {
      JSONObject jsonObject = new JSONObject(message);
      int pm25 = jsonObject.getInt("out_pm25");
      int filterPercent = jsonObject.getInt("filter_percent");
      int restTimePercent = jsonObject.getInt("on_percent");

      // Bands: below 0 BeyondBoundary, under 35 Excellent, under 75 Good, under 115 Lightly, under
      // 150 Moderately, under 250 Heavily, else Severely; 90 is Lightly.
      int aqiLevel = pm25 < 0 ? AqiLevel.BeyondBoundary
          : pm25 < 35 ? AqiLevel.Excellent
          : pm25 < 75 ? AqiLevel.Good
          : pm25 < 115 ? AqiLevel.Lightly
          : pm25 < 150 ? AqiLevel.Moderately
          : pm25 < 250 ? AqiLevel.Heavily : AqiLevel.Severely;
      int type = 0;
      int notificationType = 0;
      String title = null;
      String msg = null;
      String btn = null;
      int bgResource = 0;
      int tailResource = 0;
      // The level indexes caseNumbers at level minus one; case values 2 to 7 give types 1 to 6,
      // anything else -1.
      switch (AqiLevelSwitchMap.caseNumbers[aqiLevel - 1])
      {
      case 2:
        type = 1; //优
        break;
      case 3:
        type = 2; //良
        break;
      case 4:
        type = 3; //轻度污染
        break;
      case 5:
        type = 4; //中度污染
        break;
      case 6:
        type = 5; //重度污染
        break;
      case 7:
        type = 6; //严重污染
        break;
      default:
        type = -1; // 异常
        break;
      }
      
      // The excellent reminder is shown only once: the flag is written before posting, and later
      // excellent readings return early.
      if (type == 1) //优
      {
        SharedPreferences preferences = PushPreferences.getInstance().preferences;
        boolean exellentIsShown = preferences.getBoolean("sleep_remind_excellent_is_shown", false); //优 是否显示过
        if (exellentIsShown)
        {
          return;
        }
        else
        {
          //第一次显示
          PushPreferences.getInstance().preferences.edit().putBoolean("sleep_remind_excellent_is_shown", true).apply();
        }
        
        // bgResource and tailResource stay 0 here, so the default icon is shown and the subscript
        // hidden.
        title = context.getString(R.string.notification_sleep_remind_title_excellent, restTimePercent); //优
        msg = context.getString(R.string.notification_sleep_remind_content_excellent);
        btn = context.getString(R.string.notification_sleep_remind_button_excellent);
       
        notificationType = 7;
      } else
      {
        // Every other type, the -1 fallback included, posts notification type 6.
        notificationType = 6;
        double predictTime = (pm25 * 0.026 + 0.06);
        predictTime = Math.pow(1.5, predictTime);
        title = context.getString(R.string.notification_sleep_remind_title_poor);
        msg = context.getString(R.string.notification_sleep_remind_content_poor, pm25);
        btn = context.getString(R.string.notification_sleep_remind_button_poor);
        // The type is 2 to 6 here, or -1 for an unmatched level, which keeps the default icon.
        bgResource = type > 0 ? bgResourceIds[type - 1] : 0;
        tailResource = R.drawable.notification_tail;
      }

      PendingIntent clickIntent = PendingIntent.getBroadcast(context,
          SLEEP_NOTIFICATION_ID, buildClickIntent(notificationType, pm25),
          PendingIntent.FLAG_UPDATE_CURRENT);
      Notification n = buildNotification(buildRemoteViews(bgResource, tailResource,
          title, msg, btn), clickIntent);
      notificationManager.notify(SLEEP_NOTIFICATION_ID, n);
      StatsReporter.reportNotification("sh", notificationType, pm25);

    } catch (JSONException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Auto-cancelling, with default sound, vibration and lights, the app name as ticker and
   * clickIntent as tap action.
   */
  final Notification buildNotification(RemoteViews rv, PendingIntent clickIntent)
  {

    NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(
        AppHolder.getInstance().app)
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.small_icon)
        .setDefaults(Notification.DEFAULT_ALL);

    CharSequence nAppName = context.getString(R.string.app_name);
    notiBuilder.setTicker(nAppName);

    notiBuilder.setContent(rv);

    notiBuilder.setContentIntent(clickIntent);

    Notification notification = notiBuilder.getNotification();
    // rv is also set on the built object, so the posted notification holds the custom layout.
    notification.contentView = rv;
    return notification;
  }

  final RemoteViews buildRemoteViews(int bgResource, int tailResource, String title, String content, String buttonText)
  {
    int layoutId = R.layout.notification_layout;
    // isMiuiV6 gives the miv6 layout, other isMiui devices the mi layout, all others the plain
    // one.
    if (DeviceModelUtil.isMiui())
    {
      if (DeviceModelUtil.isMiuiV6())
      {
        layoutId = R.layout.notification_layout_miv6;
      } else
      {
        layoutId = R.layout.notification_layout_mi;
      }
    }
    RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
    rv.setTextViewText(R.id.notification_title, title);
    rv.setTextViewText(R.id.notification_content, content);

    // With no background the fallback icon depends on whether the package name equals one fixed
    // value, ignoring case.
    if (bgResource == 0)
    {
      if(context.getPackageName().equalsIgnoreCase("com.galbemex.mmm")) {
        rv.setImageViewResource(R.id.notification_icon, R.drawable.icon_3m);
      } else {
        rv.setImageViewResource(R.id.notification_icon, R.drawable.ic_default_jt);
      }
    } else
    {
      rv.setImageViewResource(R.id.notification_icon, bgResource);
    }

    // Only zero versus non-zero matters for tailResource; the drawable is picked by package name.
    // INVISIBLE keeps the subscript's space.
    if (tailResource == 0)
    {
      rv.setInt(R.id.notification_icon_subscript, "setVisibility", View.INVISIBLE);
    } else
    {
      if(context.getPackageName().equalsIgnoreCase("com.galbemex.mmm")) {
        rv.setImageViewResource(R.id.notification_icon_subscript, R.drawable.notification_tail_3m);
      } else {
        rv.setImageViewResource(R.id.notification_icon_subscript, R.drawable.notification_tail_un);
      }
    }
    
    
    // Null or empty text removes the button with GONE; otherwise it gets the text and a fixed
    // background.
    if(TextUtils.isEmpty(buttonText))
    { 
      rv.setInt(R.id.notification_button, "setVisibility", View.GONE);
    }else{
      rv.setInt(R.id.notification_button, "setVisibility", View.VISIBLE);
      rv.setTextViewText(R.id.notification_button, buttonText);
      rv.setInt(R.id.notification_button, "setBackgroundResource", R.drawable.notification_btn_bg_one);
    }
    
    return rv;
  }


  /**
   * The broadcast is limited to this app's package and carries the type plus one extra chosen by
   * type.
   */
  final Intent buildClickIntent(int notificationType, Object... object)
  {
    Intent intent = new Intent("com.galbemex.action.notification.click");
    intent.setPackage(context.getPackageName());
    intent.putExtra("INTENT_NOTIFICATION_TYPE", notificationType);
    // Types 1 to 4, 6 and 7 need an Integer first argument, 5 a String, 8 and 9 a String id; a
    // wrong class throws ClassCastException, a missing argument ArrayIndexOutOfBoundsException;
    // other types carry only the type.
    switch (notificationType)
    {
    case 1:
    case 2:
    case 3:
    case 4:
    case 6:
    case 7:
      intent.putExtra("INTENT_PM", ((Integer) object[0]).intValue());
      break;
    case 5:
      intent.putExtra("INTENT_RANK_INFO", (String) object[0]);
      break;
    case 8:
    case 9:
      intent.putExtra("INTENT_DID", (String) object[0]);
      break;
    }

    return intent;

  }
}
