/*
 * Runs a camera QR scanner and turns an accepted scan into a product id for the add-device flow.
 * onCreateView builds a QrCodeScanner on the preview surface, sizes its square framing rectangle
 * and routes results to QrScanResultListener, which calls handleDeviceId. An accepted id reaches
 * the listener's onSuccess in a bundle under "pid". A rejected id shows a toast, hides the waiting
 * view, restarts scanning and calls onFailure. The scanner follows the lifecycle: it is paused in
 * onPause and resumed in onResume, and when the view is destroyed the screen flag is cleared and
 * its inactivity timer shut down.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.universal.R;
import com.cmcm.smart.sdk.qrcode.QrCodeScanner;
import com.cmcm.smart.sdk.qrcode.ViewfinderView;

import java.util.regex.Pattern;

/**
 * Scans QR codes using camera
 *
 */
public final class QrScanFragment extends BaseLoggingFragment implements View.OnClickListener
{

    public QrScanFragment()
    {
    }

    /**
     * Accepts only an all-digit string strictly between 1000000000 and 2000001001. For example,
     * "2000000001" passes, while "1000000000" and "12ab" get the fault toast.
     */
    void handleDeviceId(String s)
    {
        // An empty id is reported as not a device. A malformed or out-of-range id gets the
        // separate fault message below.
        if(TextUtils.isEmpty(s))
        {
            Toast.makeText(getActivity(), R.string.qr_err_not_dev, Toast.LENGTH_SHORT).show();
            waitingView.setVisibility(View.GONE);
            restartScan();
            listener.onFailure(null);
        } else
        // only numeric product ids inside the supported range are accepted
        if(Pattern.compile("[0-9]*").matcher(s).matches() && Long.parseLong(s) > 1000000000L && Long.parseLong(s) < 2000001001L)
        {
            if(Long.parseLong(s) > 1000000000L || Long.parseLong(s) < 2000001001L)
            {
                Bundle bundle = new Bundle();
                // Every id that passes the range test is below Integer.MAX_VALUE, so the
                // conversion to int cannot overflow.
                bundle.putInt("pid", Integer.valueOf(s).intValue());
                listener.onSuccess(bundle);
            }
        } else
        {
            Toast.makeText(getActivity(), R.string.qr_err_fault_dev, Toast.LENGTH_SHORT).show();
            waitingView.setVisibility(View.GONE);
            restartScan();
            listener.onFailure(null);
        }
    }

    /**
     * Turns scanning off and resumes the camera, then posts ScannerResumeTask to turn scanning
     * back on 1.5 seconds later.
     */
    final void restartScan()
    {
        scanner.setScanEnabled(false);
        scanner.resume();
        (new Handler()).postDelayed(new ScannerResumeTask(this), 1500L);
    }

    public void onClick(View view)
    {
        // Only the return button is handled, and it reports onCancel to the listener.
        if(view.getId() == R.id.FrameLayoutReturn)
            listener.onCancel(null);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.fragment_match_device_qrcode, viewgroup, false);
        view.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        titleView = (TextView)view.findViewById(R.id.textViewNavigationTitle);
        titleView.setText(R.string.xlistview_footer_hint_ready);
        SurfaceView surfaceview = (SurfaceView)view.findViewById(R.id.preview_view);
        surfaceview.setVisibility(View.VISIBLE);
        ViewfinderView viewfinderview = (ViewfinderView)view.findViewById(R.id.viewfinder_view);
        waitingView = view.findViewById(R.id.qr_waiting);
        scanner = new QrCodeScanner(getActivity(), surfaceview, viewfinderview);
        // square scan frame sized from the screen width, placed below the title bar and the step indicator
        int i = (int)(getResources().getDisplayMetrics().widthPixels * 0.6944);
        int j = (int)getResources().getDimension(R.dimen.action_bar_height);
        int k = (int)getResources().getDimension(R.dimen.show_steps_view_group_height);
        scanner.titleBarHeight = j;
        scanner.cameraManager.setFramingRect(i, i, j + k);
        scanner.callback = new QrScanResultListener(this);
        scanFailedView = (TextView)view.findViewById(R.id.qr_scan_failed);
        // Flag 8 is Paint.UNDERLINE_TEXT_FLAG, so the text is drawn underlined. Anti-aliasing is
        // set again afterwards because setFlags replaces every paint flag.
        scanFailedView.getPaint().setFlags(8);
        scanFailedView.getPaint().setAntiAlias(true);
        scanFailedView.setOnClickListener(new ContactSupportClickListener(this));
        return view;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        if(scanner != null)
        {
            // Flag 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON. Clearing it lets the
            // screen turn off again once the scan view is gone.
            scanner.activity.getWindow().clearFlags(128);
            scanner.inactivityTimer.shutdown();
        }
    }

    public void onPause()
    {
        super.onPause();
        // Unlike onResume, this call has no null check, so it relies on onCreateView having
        // created the scanner.
        scanner.pause();
    }

    public void onResume()
    {
        super.onResume();
        if(scanner != null)
            scanner.resume();
        // The waiting view is hidden on every resume, so an indicator left from before the pause
        // does not stay visible.
        waitingView.setVisibility(View.GONE);
    }

    public FragmentListener listener;
    private TextView scanFailedView;
    QrCodeScanner scanner;
    private TextView titleView;
    /**
     * Shown by QrScanResultListener as soon as a code is read, and hidden again on any rejection
     * and on resume.
     */
    View waitingView;
}
