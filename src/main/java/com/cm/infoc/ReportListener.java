/*
 * Listener for the report controller's dispatcher: it handles type-2 messages that carry a
 * callback by running the availability check, and ignores every other message.
 */
package com.cm.infoc;

import com.cm.kinfoc.base.MessageListener;
import com.cm.kinfoc.base.ReportMessage;

final class ReportListener implements MessageListener {
   final ReportController self;
   ReportListener(ReportController ctrl){
        self = ctrl;
   }

    @Override
    public final void onMessage(Object obj) {
        ReportMessage eo = (ReportMessage) obj;
        if (eo != null && eo.callback != null) {
            switch(eo.type) {
            case 2:
                ReportController.checkReportAvailable(eo.callback);
                break;
            default:
                break;
            }

        }
    }
}
