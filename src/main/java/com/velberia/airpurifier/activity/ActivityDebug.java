/*
 * Shows a debug text field with the "UID" intent extra and the current device's toString(). The
 * text is written once in onCreate and rewritten whenever signal code 3 arrives.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.galbemex.device.Device;
import com.galbemex.device.core.DeviceManager;
import com.galbemex.universal.R;
import com.xxx.framework.signal.Signal;

public class ActivityDebug extends AirpurifierBaseActivity {
	private String uid;
	private Device debugInfo;
	private EditText debugText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_debug);
        debugInfo = DeviceManager.getCurrentDevice();
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; getExtras() returns null otherwise and this call
        // would fail.
        uid = extras.getString("UID");
        
		StringBuffer buffer = new StringBuffer();
		
		debugText = (EditText)  findViewById(R.id.txtDebug);
		updateDebugText();
    }
    
    /**
     * debugInfo is captured once in onCreate, so each refresh re-renders that same Device object's
     * current state.
     */
    private void updateDebugText(){
        debugText.setText("UID:" + uid + "\n" +  debugInfo.toString());
    }

    @Override
    public final void onSignal(Signal  signal) {
        super.onSignal(signal);
        switch (signal.code) {
            case 3:
                updateDebugText();
                break;
            default:
                break;
        }
    }

}
