/*
 * Turns scanning back on for the fragment's scanner. restartScan posts it 1.5 seconds after
 * turning scanning off.
 */
package com.velberia.airpurifier.activity.adddevice;

final class ScannerResumeTask
    implements Runnable
{

    ScannerResumeTask(QrScanFragment qrscanfragment)
    {
        fragment = qrscanfragment;
    }

    public final void run()
    {
        fragment.scanner.setScanEnabled(true);
    }

    final QrScanFragment fragment;
}
