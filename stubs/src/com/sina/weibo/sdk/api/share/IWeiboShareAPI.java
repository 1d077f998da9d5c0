// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share): the app's handle on the Weibo app.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    boolean checkEnvironment(boolean showDownloadDialog);

    boolean registerApp();

    boolean isWeiboAppSupportAPI();

    boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
