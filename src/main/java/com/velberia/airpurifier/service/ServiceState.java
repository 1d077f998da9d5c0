/*
 * Lifecycle states of AirPurifierService; NONE holds only before its first foreground switch.
 */
package com.velberia.airpurifier.service;

/**
 * service 状态机
 */
public enum ServiceState {
	NONE,
	FOREGROUND,
	BACKGROUND;
}
