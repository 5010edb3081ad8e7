// Stand-in for Google Play services' Result (play-services-base): no Play services program on this machine.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
