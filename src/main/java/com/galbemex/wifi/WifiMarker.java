/*
 * Empty marker interface that declares no methods.
 */
package com.galbemex.wifi;

public interface WifiMarker {

}
