/*
 * Decides whether reporting is allowed and caches the answer in SharedPrefs under
 * InfocReportAvailable. queryReportAvailable wraps the callback in a ReportMessage and hands it to
 * a dispatcher built in the constructor. The dispatcher's ReportListener routes type-2 messages to
 * checkReportAvailable, which answers from the cache or fetches the controller page once and
 * stores the new answer. A matching response body turns reporting off; any other outcome,
 * including a failed fetch, turns it on.
 */
package com.cm.infoc;

import android.content.Context;
import android.text.TextUtils;

import com.cm.kinfoc.base.BaseReportController;
import com.cm.kinfoc.base.DispatcherBuilder;
import com.cm.kinfoc.base.ReportCallback;
import com.cm.kinfoc.base.ReportMessage;
import com.cm.kinfoc.base.ReportMode;
import com.velberia.airpurifier.AirPurifierApp;
import com.xxx.framework.network.NetWorkHelper;

public final class ReportController extends BaseReportController {
    private final String controllerPath = "controller/controller.php";
    private final String expectedResponse = "dpr_con";
    private static ReportController instance = null;

    public ReportController() {
        super();
        // The dispatcher is built with a ReportListener bound to this controller.
        DispatcherBuilder h = new DispatcherBuilder().init();
        h.listener = new ReportListener(this);

        this.dispatcher = h.build();
    }

    @Override
    public final void queryReportAvailable(ReportCallback cb) {
        ReportMessage msg = new ReportMessage(this,cb);
        this.dispatcher.dispatch(msg);
    }

    /**
     * Tells the callback whether reporting is available. The cached flag is used
     * unless it is missing or older than four hours and a network is available;
     * then the controller is asked and the flag is stored again.
     */
    static void checkReportAvailable(ReportCallback cb) {
        if(cb != null){
            Context context = AirPurifierApp.getInstance().getApplicationContext();

            String defaultDCC = SharedPrefs.getInstance(context).getString("InfocReportAvailable", "0-1");
            String[] parts = defaultDCC.split("-");
            // A stored value without a dash counts as the default. The initial "0-1" has a dash,
            // so it is not the default: last is 0, the entry is stale, and when offline the flag
            // "1" gives true.
            boolean isDefault = parts.length < 2;
            long last = Long.parseLong(parts[0], 10);
            long now = System.currentTimeMillis();

            // The network check runs only when the cache is stale or default; the offline branch
            // then answers from whatever is cached.
            if((now - last <= 4 * 3600 * 1000 && !isDefault) || !NetWorkHelper.getInstance().ensureConnected()){
                if(isDefault){
                    int mode = ReportMode.DEFAULT;
                    cb.onResult(true);
                    // A value without a dash is answered with true and rewritten with the current
                    // time and flag "1".
                    SharedPrefs.getInstance(context).saveInfocReport(now, "1");
                }
                else{
                    boolean report = parts[1].equalsIgnoreCase("1");
                    int mode = ReportMode.DEFAULT;
                    cb.onResult(report);
                }
            }
            else{
                String result = null;
                boolean hasResponse = false;

                int mode = ReportMode.DEFAULT;
                String url = new StringBuilder().append("").append("controller/controller.php").toString();
                HttpFetcher fetcher = new HttpFetcher();
                byte[] b = null;

                if(!TextUtils.isEmpty(url)){
                    // mode is pre-decremented into a zero-based index; ModeSwitchMap stores 1 at
                    // index DEFAULT - 1, so the path receives the host prefix.
                    switch(ModeSwitchMap.modes[--mode]){
                    case 1:
                        url = "http://www.baidu.com/" + url;
                        break;
                    default:
                        break;
                    }
                }
                else{
                    url = null;
                }

                try {
                    b = fetcher.fetch(url);
                } catch(Exception e){
                    e.printStackTrace();
                }

                if(b != null && b.length > 0){
                    result = new String(b);
                    hasResponse = true;
                }

                // Only a body equal to the expected string disables reporting; a null, empty or
                // different body enables it, and both outcomes refresh the cached time.
                if(hasResponse && result.equals("dpr_con")){
                    SharedPrefs.getInstance(context).saveInfocReport(now, "0");
                    mode = ReportMode.DEFAULT;
                    cb.onResult(false);

                }
                else{
                    SharedPrefs.getInstance(context).saveInfocReport(now, "1");
                    mode = ReportMode.DEFAULT;
                    cb.onResult(true);
                }
            }
        }
    }
}
