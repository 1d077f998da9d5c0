/*
 * Callback interface that receives a loaded list of alerts as an untyped List.
 */
package com.velberia.airpurifier.citylist;

import java.util.List;

public interface AlertListener
{

    void onAlertsLoaded(List list);
}
