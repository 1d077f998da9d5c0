/*
 * Int constants whose aliases share values, so OFF and STOPPED (1) and ON and RUNNING (2) cannot
 * be told apart.
 */
package com.velberia.airpurifier.view;

/**
 * Motor states of MotorCardView; OFF and ON name the same states for device power.
 */
public final class MotorState {
    public static final int STOPPED = 1;
    public static final int RUNNING = 2;
    public static final int OFF = STOPPED;
    public static final int ON = RUNNING;
}
