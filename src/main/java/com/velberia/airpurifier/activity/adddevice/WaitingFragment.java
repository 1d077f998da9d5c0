/*
 * Shows a countdown while a device is being set up and turns app-wide signals into calls on a
 * ProgressListener. From onResume a Timer ticks each second and posts to the handler, which lowers
 * remainingSeconds and reports failure once it drops below zero. Signal 10010 leads to onSuccess,
 * 10011 to onFailure and 10030 to onProgress. Progress 1 also restarts the count and changes the
 * description text at 0, 10 and 20 seconds. Every outcome passes a Bundle whose timeOffset is the
 * milliseconds since the last onResume.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.app.AppHolder;
import com.galbemex.universal.R;
import com.xxx.framework.signal.Signal;
import com.xxx.framework.signal.SignalReceiver;
import com.xxx.framework.task.TaskSignals;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingFragment extends BaseLoggingFragment implements View.OnClickListener, SignalReceiver {

    private final static String TAG = WaitingFragment.class.getSimpleName();

    /**
     * Set before onCreateView, which copies it into remainingSeconds; until then the next line's
     * initializer holds twice the default, 120.
     */
    public int totalSeconds = 60;
    int remainingSeconds = totalSeconds * 2;
    TextView counterView;
    Button cancelButton;
    ImageView iconView;
    TextView descView;

    /**
     * Created in onCreateView; timer ticks and the progress steps are posted through it.
     */
    Handler handler;

    private Timer timer;

    public TextView titleView;

    public int titleRes;

    /**
     * Receives success, failure, cancel and progress; each call is skipped when this is null.
     */
    public ProgressListener callback;

    /**
     * Reset on every onResume, so timeOffset counts from the latest resume, not from creation.
     */
    private long startTime;

    /**
     * Two fixed values hide the counter in onResume, while the countdown keeps running and can
     * still fail.
     */
    public int timeoutStage;

    private View progressLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        handler = new Handler();

        View root = inflater.inflate(R.layout.fragment_add_device_setup_waiting, container, false);

        remainingSeconds = totalSeconds;

        titleView = (TextView) root.findViewById(R.id.textViewNavigationTitle);
        // Zero or a negative value keeps the layout's own title.
        if (titleRes > 0) {
            titleView.setText(titleRes);
        }

        counterView = (TextView) root.findViewById(R.id.tvCounter);
        counterView.setText("" + remainingSeconds);

        iconView = (ImageView) root.findViewById(R.id.icon);
        descView = (TextView) root.findViewById(R.id.desc);

        cancelButton = ((Button) root.findViewById(R.id.cancel));
        // Hidden until progress 1 arrives; the return area can cancel at any time.
        cancelButton.setVisibility(View.INVISIBLE);
        cancelButton.setOnClickListener(this);

        progressLayout = root.findViewById(R.id.progress_layout);
        root.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        // Signals arrive only after this; the listener is removed in onDestroyView.
        AppHolder.getInstance().app.addListener(this);
        return root;
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        AppHolder.getInstance().app.removeListener(this);

        // Posted ticks and steps are dropped so that they do not touch views that are gone.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        startTime = System.currentTimeMillis();

        if (2000000001 == this.timeoutStage || 2000000002 == this.timeoutStage) {
            //倒数
            counterView.setVisibility(View.GONE);
        }
        counterView.setText("" + remainingSeconds);
        // Only one timer runs at a time; resetCounter sets it to null so that a later resume
        // starts a new one.
        if (timer == null) {
            timer = new Timer();
            // The first tick comes after one second and then every second. Timer runs on its own
            // thread, so each tick is handed to the handler.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Example with 60 seconds: the first tick shows 59, the 60th shows 0,
                            // and the 61st reaches -1 and fails with reason 1.
                            remainingSeconds--;
                            if (remainingSeconds < 0) {
                                Log.w(WaitingFragment.this.getClass().getSimpleName(), "counter less than zero, send failed signal");
                                Bundle msg = new Bundle();
                                msg.putInt("reason", 1);
                                msg.putString("from", "wait_page");
                                // The timeout goes straight to onFailed rather than through the
                                // signal listener, using the same code as a failure signal.
                                Signal signal = TaskSignals.createSignal(
                                        10011,
                                        WaitingFragment.this.getClass().getName(), msg);
                                onFailed(signal);
                            } else {
                                counterView.setText("" + remainingSeconds);
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FrameLayoutReturn:
            case R.id.cancel:
                // Return and cancel both reset the counter, drop pending steps and give onCancel
                // the time since resume.
                resetCounter();
                handler.removeCallbacksAndMessages(null);
                if (callback != null) {
                    Bundle outParam = new Bundle();
                    long tick = System.currentTimeMillis();
                    outParam.putLong("timeOffset", tick - startTime);
                    callback.onCancel(outParam);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Restores the full count and stops the timer; each caller then clears the handler, so ticks
     * already posted are dropped too.
     */
    private synchronized void resetCounter() {
        remainingSeconds = totalSeconds;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public final void onSignal(Signal signal) {
        // On success, timeOffset is written into the signal's own Bundle, or into a new one when
        // it has none, before it is passed on.
        if (signal.code == 10010) {
            resetCounter();
            handler.removeCallbacksAndMessages(null);
            if (callback != null) {
                Bundle outParam = signal.message;
                if (outParam == null) {
                    outParam = new Bundle();
                }
                long tick = System.currentTimeMillis();
                outParam.putLong("timeOffset", tick - startTime);
                callback.onSuccess(outParam);
            }
        } else if (signal.code == 10011) {
            onFailed(signal);
        } else if (signal.code == 10030) {
            // Stays -1 when the signal has no Bundle; a Bundle without the key gives 0. Either
            // value is still sent to onProgress.
            int progress = -1;
            Bundle msg = signal.message;
            if (msg != null) {
                progress = msg.getInt("progress");
            }
            // Progress 1 restarts the count at totalSeconds and shows the cancel button. It also
            // schedules two more description steps at 10 and 20 seconds, and each step does
            // nothing once the activity is gone.
            if (progress == 1) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        remainingSeconds = totalSeconds;
                        descView.setText(R.string.text_setup_waiting_uap_step1);
                        iconView.setImageResource(R.drawable.ic_add_device_connection_ing);
                        cancelButton.setVisibility(View.VISIBLE);

                    }
                });
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        descView.setText(R.string.text_setup_waiting_uap_step2);
                    }
                }, 10 * 1000);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        descView.setText(R.string.text_setup_waiting_uap_step3);
                    }
                }, 20 * 1000);
            }

            if (callback != null) {
                callback.onProgress(progress);
            }
        }
    }

    /**
     * Shared by the countdown's own timeout and failure signal 10011. The signal's Bundle, or a
     * new one, gets timeOffset before onFailure is called.
     */
    private void onFailed(Signal signal) {
        Log.d(TAG, "onFailed: " + signal);
        resetCounter();
        handler.removeCallbacksAndMessages(null);
        if (callback != null) {
            Bundle outParam = signal.message;
            if (outParam == null) {
                outParam = new Bundle();
            }
            long tick = System.currentTimeMillis();
            outParam.putLong("timeOffset", tick - startTime);
            callback.onFailure(outParam);
        }
    }

}
