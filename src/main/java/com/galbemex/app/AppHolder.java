package com.galbemex.app;

import com.velberia.airpurifier.AirPurifierApp;

public final class AppHolder {
	private static AppHolder instance = null;
	
	public AirPurifierApp app = null;
	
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
