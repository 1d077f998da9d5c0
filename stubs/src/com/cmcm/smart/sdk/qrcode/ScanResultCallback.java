// Stand-in for the QR scanning SDK's result callback (com.cmcm.smart.sdk.qrcode), results decoded by zxing.
package com.cmcm.smart.sdk.qrcode;

import com.google.zxing.Result;

public interface ScanResultCallback {
    void onResult(Result result);

    void onError(Exception exception);
}
