/*
 * Package-private int codes with no constant for 0. The three states are distinct values from 1 to
 * 3.
 */
package com.velberia.airpurifier.weather;

/**
 * Load states of a WeatherItemView. None is 0, the value the view starts in, so the first
 * LOADING is a change that arms the timeout.
 */
final class LoadState {
    static final int LOADING = 1;
    static final int FAILED = 2;
    static final int LOADED = 3;
}
