/*
 * Runs one HTTP exchange with the cloud on whatever thread executes it, and reports back through
 * the supplied Handler. Subclasses supply the request type, URL query and body, and parse the
 * reply. run() ties these together, picks the result message from the request type, and falls back
 * to an error message when anything throws. The handler must be non-null, because every path
 * except the offline one posts to it.
 */
package com.galbemex.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cm.base.log.CmLogger;
import com.xxx.framework.signal.SignalSender;
import com.xxx.framework.task.TaskSignals;
import com.xxx.framework.util.HttpUtil;
import com.xxx.framework.network.NetWorkHelper;
import com.galbemex.app.AppHolder;

import org.json.JSONException;

/** 公有云请求 */
public abstract class CloudRequest implements Runnable {
	protected Handler handler = null;
	protected int requestType;

	public CloudRequest(Handler handler, int requestType) {
		this.handler = handler;
		this.requestType = requestType;
	}

	public final int getRequestType() {
		return this.requestType;
	}

	/**
	 * Posts message 1 to the handler on every call. Subclasses append their query to the returned
	 * string, so each run() posts it once.
	 */
	public String getUrl() {
		handler.obtainMessage(1).sendToTarget();
		return "http://cloud.example/manage/index.php?";
	}

	public String buildBody() throws JSONException {
		return null;
	}

	public abstract Bundle parseResponse(String response);

	@Override
	public void run() {
		// When offline, only the NO_NETWORK signal goes out. The handler gets no result, no error
		// and no finishing message 6.
		if (!NetWorkHelper.getInstance().ensureConnected()) {
			SignalSender.send(AppHolder.getInstance().app,
					TaskSignals.NO_NETWORK);
		} else {
			String method = "POST";
			String tag = getClass().getSimpleName();
			try {
				String url = getUrl();
				String body = buildBody();

				CmLogger.infoFormatted("CloudRunnable", "%s %s url: %s", tag,
						method, url);
				CmLogger.infoFormatted("CloudRunnable", "%s request data: %s",
						tag, body);

				String response = null;
				if ("POST".equals(method)) {
					response = HttpUtil.post(url, body);
				} else {
					response = HttpUtil.get(url
							+ (body == null ? "" : body));
				}

				CmLogger.infoFormatted("CloudRunnable", "%s response: %s", tag,
						response);

				// map the request type to the message that carries its result
				Message msg = null;
				// Types not listed here get no result message, and their response is never parsed.
				// For example, type 3 yields message 7 and type 7 yields message 3.
				switch (requestType) {
				// 获取用户的所有设备列表
				case 3:
					msg = handler.obtainMessage(7);
					break;
				// 发送控制命令
				case 7:
					msg = handler.obtainMessage(3);
					break;
				case 9:
					msg = handler.obtainMessage(10);
					break;
				case 10:
					msg = handler.obtainMessage(11);
					break;
				case 11:
					msg = handler.obtainMessage(12);
					break;
				case 12:
					msg = handler.obtainMessage(14);
					break;
				case 13:
					msg = handler.obtainMessage(15);
					break;
				case 15:
					msg = handler.obtainMessage(13);
					break;
				default:
					break;
				}
				if (msg != null) {
					Bundle data = parseResponse(response);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				CmLogger.warnWithThrowable("CloudRunnable", tag
						+ " request exception", e);
				// Any throw, including one from buildBody or parseResponse, reaches the handler as
				// message 2 with result false and responseCode -1.
				Bundle data = new Bundle();
				data.putInt("funcType", requestType);
				data.putInt("responseCode", -1);
				data.putBoolean("result", false);
				Message msgObj = handler.obtainMessage(2);
				msgObj.setData(data);
				msgObj.sendToTarget();
			} finally {
				// Message 6 always follows the result or error message once the network check has
				// passed.
				notifyFinished();
			}
		}
	}

	private void notifyFinished() {
		handler.obtainMessage(6).sendToTarget();
	}

}
