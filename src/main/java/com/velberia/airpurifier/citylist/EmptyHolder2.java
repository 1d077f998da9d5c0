package com.velberia.airpurifier.citylist;

/**
 * 占位类
 */
public final class EmptyHolder2 {
}
