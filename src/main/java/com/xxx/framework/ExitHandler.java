/*
 * A handler that turns a message whose what is 0 into a call to the application's exitApp, used
 * for the delayed exit.
 */
package com.xxx.framework;

import android.os.Handler;
import android.os.Message;

final class ExitHandler extends Handler
{
    ExitHandler(BaseApplication app)
    {
        this.app = app;
    }

    final BaseApplication app;

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 0:
            app.exitApp();
            break;
        }
    }
}
