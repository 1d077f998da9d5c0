/*
 * Adds onProgress to FragmentListener; WaitingFragment calls it with each progress value it
 * receives.
 */
package com.velberia.airpurifier.activity.adddevice;

public interface ProgressListener extends FragmentListener {

    void onProgress(int progress);
}
