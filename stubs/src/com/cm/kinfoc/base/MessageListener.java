// Stand-in for the kinfoc reporting SDK: handler of the messages a Dispatcher delivers.
package com.cm.kinfoc.base;

public interface MessageListener {
    void onMessage(Object message);
}
