/*
 * Copies android.os.Build values into constants; interface fields are implicitly public, static
 * and final.
 */
package com.bribetro.blooper.model;

public interface BuildConstants {

	 int sdkInt = android.os.Build.VERSION.SDK_INT;
	 String brand = android.os.Build.BRAND;
	 String device = android.os.Build.DEVICE;
	 String buildId = android.os.Build.ID;
	 String product = android.os.Build.PRODUCT;
	 String manufacturer = android.os.Build.MANUFACTURER;
	 String model = android.os.Build.MODEL;
	 String user = android.os.Build.USER;

}
