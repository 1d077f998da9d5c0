/*
 * Final class declared with no members.
 */
package com.cm.base.crash;

public final class CrashHelper {
}
