/*
 * Add-device page shown while a device is searched for. It draws instructions specific to the
 * device type. As a DeviceConnectListener it turns each scanner event into a signal for the host
 * activity: id 10010 for a found device, 10011 for a failure or timeout, and 10030 for progress.
 * The host must be an ActivityAddDevice and must set titleResId before the view is built.
 * cancelScan releases the scanner, and the timeout path calls it itself before signalling.
 * Navigation taps and each resume go to the FragmentCompletionListener.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.universal.R;
import com.galbemex.wifi.WifiDeviceInfo;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.citylist.DeviceConnectHelper;
import com.velberia.airpurifier.citylist.DeviceConnectListener;
import com.xxx.framework.activity.BaseActivity;
import com.xxx.framework.signal.SignalSender;
import com.xxx.framework.task.TaskSignals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AddDeviceStep22Fragment extends BaseLoggingFragment implements View.OnClickListener, DeviceConnectListener {
    private Button nextButton;
    public FragmentCompletionListener listener;
    /**
     * Start of the scan in epoch milliseconds; onDeviceFound subtracts it from the current time to
     * get "scanTime".
     */
    public long scanStartTime;
    private TextView titleView;
    public int titleResId;
    /**
     * Values of zero or less are replaced by 60 when the view is created.
     */
    public int timeoutSeconds;
    /**
     * Released by cancelScan; while it is null, cancelling does nothing.
     */
    public DeviceConnectHelper scanner;

    public AddDeviceStep22Fragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_device_step_2_2, container, false);
        this.nextButton = (Button)view.findViewById(R.id.btnAddStep2);
        this.nextButton.setOnClickListener(this);
        // The cast fails unless the host activity is an ActivityAddDevice.
        int tempDeviceType = ((ActivityAddDevice)getActivity()).deviceType;
        TextView textView;
        String strText;
        SpannableStringBuilder style;
        Matcher matcher;
        // Each branch inflates a different instruction stub. The first three replace the "img1"
        // and "img2" placeholders in a string resource with icon spans; the last only inflates its
        // layout.
        if (tempDeviceType == 2000000001 || tempDeviceType == 2000000002) {
            ViewStub desStub = (ViewStub) view.findViewById(R.id.des_for_able);
            View desRoot = desStub.inflate();
            textView = (TextView) desRoot.findViewById(R.id.desView);
            strText = getString(R.string.txt_add_device_step2_2_connection_img1);
            style = new SpannableStringBuilder(strText);
            matcher = Pattern.compile("img1").matcher(strText);
            while (matcher.find()) {
                // The span covers exactly the placeholder text, so the icon is drawn in place of
                // those four characters. 0x21 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text
                // inserted at either edge does not join the span.
                style.setSpan(new ImageSpan(getActivity(), R.drawable.ic_step2_2_des_power), matcher.start(), matcher.end(), 0x21);
            }
            matcher = Pattern.compile("img2").matcher(strText);
            while (matcher.find()) {
                style.setSpan(new ImageSpan(getActivity(), R.drawable.ic_step2_2_des_wifi), matcher.start(), matcher.end(), 0x21);
            }
            textView.setText(style);
        } else if (tempDeviceType == 1000000003) {
            ViewStub desStub = (ViewStub) view.findViewById(R.id.des_for_healthlead);
            View desRoot = desStub.inflate();
            textView = (TextView) desRoot.findViewById(R.id.desView);
            strText = getString(R.string.txt_add_device_step2_2_connection_img2);
            style = new SpannableStringBuilder(strText);
            matcher = Pattern.compile("img1").matcher(strText);
            // This branch uses if rather than while, so only the first "img1" becomes an icon.
            if (matcher.find()) {
                style.setSpan(new ImageSpan(getActivity(), R.drawable.ic_step2_2_des_wifi), matcher.start(), matcher.end(), 0x21);
            }
            textView.setText(style);
        } else if (tempDeviceType == 2000001000) {
            ViewStub desStub = (ViewStub) view.findViewById(R.id.des_for_tcl);
            View desRoot = desStub.inflate();
            textView = (TextView) desRoot.findViewById(R.id.desView);
            strText = getString(R.string.txt_add_device_step2_2_connection_img3);
            style = new SpannableStringBuilder(strText);
            matcher = Pattern.compile("img1").matcher(strText);
            while (matcher.find()) {
                style.setSpan(new ImageSpan(getActivity(), R.drawable.ic_step2_2_des_auto), matcher.start(), matcher.end(), 0x21);
            }
            matcher = Pattern.compile("img2").matcher(strText);
            while (matcher.find()) {
                style.setSpan(new ImageSpan(getActivity(), R.drawable.ic_step2_2_des_wifi), matcher.start(), matcher.end(), 0x21);
            }
            textView.setText(style);
        } else {
            ViewStub desStub = (ViewStub) view.findViewById(R.id.des_for_common);
            desStub.inflate();
        }
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        this.titleView = (TextView)view.findViewById(R.id.textViewNavigationTitle);
        this.titleView.setText(this.titleResId);
        if(this.timeoutSeconds <= 0) {
            // Fallback for an unset or non-positive timeout.
            this.timeoutSeconds = 60;
        }

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if(this.listener != null) {
            // Fires on every resume, not only the first.
            this.listener.onFinished();
        }

    }

    @Override
    public final void onClick(View view) {
        if(view.getId() == R.id.btnAddStep2) {
            if(this.listener != null) {
                this.listener.onSuccess(null);
            }
        } else if(view.getId() == R.id.FrameLayoutReturn) {
            this.listener.onCancel(null);
        }

    }

    public final void cancelScan() {
        if(this.scanner != null) {
            this.scanner.release();
        }
    }

    @Override
    public final void onDeviceFound(WifiDeviceInfo info) {
        // A detached fragment has no activity to signal, so the event is dropped.
        if(getActivity() != null) {
            Bundle bundle = new Bundle();
            if(info != null) {
                // The name is the version followed by the mac; for example, "V2" and "A1B2" give
                // "V2A1B2".
                bundle.putString("name", info.version + info.mac);
                bundle.putString("address", info.address);
                bundle.putString("mac", info.mac);
                bundle.putString("pid", String.valueOf(info.productId));
                bundle.putByteArray("handShakeKey", info.handshakeKey);
                bundle.putString("version", info.version);
                // Elapsed time since scanStartTime; for example, a scan started at 1000 and a
                // device found at 4500 give 3500.
                bundle.putLong("scanTime", System.currentTimeMillis() - this.scanStartTime);
            }

            // A null info still sends signal 10010, with an empty bundle.
            SignalSender.send(getActivity(), TaskSignals.createSignal(10010, getClass().getName(), bundle));
        }
    }

    @Override
    public final void onConnectFailed(int reason) {
        if(getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("reason", reason);
            SignalSender.send(getActivity(), TaskSignals.createSignal(10011, getClass().getName(), bundle));
        }
    }

    @Override
    public final void onTimeout() {
        if(getActivity() != null && !getActivity().isFinishing()) {
            ((BaseActivity)getActivity()).dismissProgress();
            this.cancelScan();
            Bundle bundle = new Bundle();
            // A timeout is reported as failure reason 1, under the same signal id as a connect
            // failure.
            bundle.putInt("reason", 1);
            SignalSender.send(getActivity(), TaskSignals.createSignal(10011, getClass().getName(), bundle));
        }
    }

    @Override
    public final void onStateChanged(int progress) {
        if(getActivity() != null && !getActivity().isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putInt("progress", progress);
            // The scanner's progress value is forwarded unchanged under "progress".
            SignalSender.send(getActivity(), TaskSignals.createSignal(10030, getClass().getName(), bundle));
        }
    }
}
