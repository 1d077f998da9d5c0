package com.galbemex.app;

import com.galbemex.core.manager.PushClient;
import com.velberia.airpurifier.AirPurifierApp;

public final class AppHolder {
	private static AppHolder instance = null;
	
	public AirPurifierApp app = null;
	/** The app's push channel, started by the screens of cloud devices. */
	public final PushClient client = PushClient.getInstance();
	
	private AppHolder(){}
	
    /**
     * Synchronized so concurrent first calls cannot create two holders; app stays null until
     * someone assigns it.
     */
    public static synchronized AppHolder getInstance() {	     
        if (instance == null) {
        	instance = new AppHolder();
        }
        return instance;
    }
}
