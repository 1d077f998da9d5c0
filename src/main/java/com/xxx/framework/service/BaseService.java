/*
 * A base Android service that registers with the application as a signal receiver when created and
 * unregisters when destroyed; the default onSignal ignores signals. It refuses binding by
 * returning null, asks to be restarted via START_STICKY, and runs ContextTask work on a shared
 * pool.
 */
package com.xxx.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xxx.framework.BaseApplication;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalReceiver;
import com.xxx.framework.task.ContextTask;
import com.xxx.framework.util.Logger2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseService extends Service implements SignalReceiver {
	/**
	 * Static, so these five threads serve every instance and subclass; tasks beyond five wait in
	 * the pool's queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(5);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger2.debug(getClass(), "onStartCommand");
		return START_STICKY;
	}
	
	@Override
	public void onCreate() {
		Logger2.info(getClass(), "onCreate");
		super.onCreate();
		final BaseApplication application = (BaseApplication) getApplication();
		application.addListener(this);
	}
	
	public static void runTask(ContextTask task) {
		executor.execute(task);
	}

	@Override
	public void onSignal(Signal trigger) {
	}

	@Override
	public void onDestroy() {
		Logger2.info(getClass(), "onDestroy");
		final BaseApplication application = (BaseApplication) getApplication();
		application.removeListener(this);
		super.onDestroy();
	}

}
