package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xxx.framework.util.Logger2;

/**
 * Base fragment that logs each lifecycle callback; the one-letter overrides are the support
 * Fragment lifecycle methods named in the messages.
 */
public class BaseLoggingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the super view, so subclasses that do not override this show no UI.
        Logger2.debug(this.getClass(), " onCreateView called ~ ");
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public final void b(Bundle savedInstanceState) {
        Logger2.debug(this.getClass(), " onCreate called ~ ");
        super.b(savedInstanceState);
    }

    @Override
    public void h() {
        Logger2.debug(this.getClass(), " onStart called ~ ");
        super.h();
    }

    @Override
    public void i() {
        Logger2.debug(this.getClass(), " onResume called ~ ");
        super.i();
    }

    @Override
    public void j() {
        Logger2.debug(this.getClass(), " onPause called ~ ");
        super.j();
    }

    @Override
    public final void k() {
        Logger2.debug(this.getClass(), " onStop called ~ ");
        super.k();
    }

    @Override
    public final void m() {
        Logger2.debug(this.getClass(), " onDestroy called ~ ");
        super.m();
    }
}
