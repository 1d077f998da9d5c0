/*
 * Receives the result of a start: either a parsed ack or an error code with a message.
 */
package com.alraren;

import com.alraren.packet.AckResponse;

public interface AlraRenListener {
    void onSuccess(AckResponse response);

    void onError(int code, String message);
}
