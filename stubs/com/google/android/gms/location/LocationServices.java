// Stand-in for Google Play services' LocationServices (play-services-location): no Play services program here, so both APIs use the framework LocationManager.
package com.google.android.gms.location;

public class LocationServices {
	public static final Object API = new Object();
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
	public static final SettingsApi SettingsApi = new SettingsApi();
}
