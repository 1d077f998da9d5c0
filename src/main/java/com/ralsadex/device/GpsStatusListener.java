/*
 * Location listener that requestLocation registers for periodic updates. Each callback only prints
 * a message, so latitude and longitude keep the last-known values read at registration.
 */
package com.ralsadex.device;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsStatusListener implements LocationListener {

	// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
		System.out.println("Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数");
	}

	// Provider被enable时触发此函数，比如GPS被打开
	@Override
	public final void onProviderEnabled(String provider) {
		System.out.println("Provider被enable时触发此函数，比如GPS被打开");
	}

	// Provider被disable时触发此函数，比如GPS被关闭
	@Override
	public final void onProviderDisabled(String provider) {
		System.out.println("Provider被disable时触发此函数，比如GPS被关闭");
	}

	// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
	@Override
	public final void onLocationChanged(Location location)
	{
		// The new fix is neither stored nor forwarded.
		System.out.println("当坐标改变时触发此函数；如果Provider传进相同的坐标，它就不会被触发");
	}
}
