// Stand-in for Google Play services' location LocationListener (play-services-location): no Play services program on this machine.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
