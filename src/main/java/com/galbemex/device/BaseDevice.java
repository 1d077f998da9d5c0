package com.galbemex.device;

/**
 * Base of the purifier devices.
 */
public abstract class BaseDevice extends Device {
}
