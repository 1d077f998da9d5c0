/*
 * Every subclass inherits a debug log line, tagged with its runtime class, for create, start,
 * resume, pause, stop and destroy. onCreateView is logged too when a subclass leaves it alone or
 * calls super.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xxx.framework.util.Logger2;

/**
 * Base fragment that logs each lifecycle callback.
 */
public class BaseLoggingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The add-device step fragments override this without calling super, so their view
        // creation is not logged.
        Logger2.debug(this.getClass(), " onCreateView called ~ ");
        // Fragment's default returns null, so a subclass must supply its own view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger2.debug(this.getClass(), " onCreate called ~ ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        Logger2.debug(this.getClass(), " onStart called ~ ");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger2.debug(this.getClass(), " onResume called ~ ");
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger2.debug(this.getClass(), " onPause called ~ ");
        super.onPause();
    }

    @Override
    public final void onStop() {
        Logger2.debug(this.getClass(), " onStop called ~ ");
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        Logger2.debug(this.getClass(), " onDestroy called ~ ");
        super.onDestroy();
    }
}
