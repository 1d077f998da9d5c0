/*
 * Gives the whole process one ProductInfo, created with the class and never replaced.
 */
package com.galbemex.product;

public final class DeviceProductInfoHolder {
	private static final DeviceProductInfoHolder instance = new DeviceProductInfoHolder();

	public final ProductInfo productInfo = new ProductInfo();

	public static DeviceProductInfoHolder getInstance() {
		return instance;
	}
}
