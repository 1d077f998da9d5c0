/*
 * Activity base that listens for signals only while resumed: onResume adds it as a listener on the
 * application and onPause removes it. onSignal is an empty hook for subclasses, and sendSignal
 * broadcasts through SignalSender with this activity as context.
 */
package com.xxx.framework.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.xxx.framework.BaseApplication;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalReceiver;
import com.xxx.framework.signal.SignalSender;

public class SignalActivity extends FragmentActivity implements
		SignalReceiver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	protected void onResume() {
		super.onResume();
		((BaseApplication) getApplication()).addListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((BaseApplication) getApplication()).removeListener(this);
	}

	@Override
	public void onSignal(Signal signal) {
	}

	public void sendSignal(Signal singal) {
		SignalSender.send(this, singal);
	}
}
