// Stand-in for Google Play services' ResultCallback (play-services-base): no Play services program on this machine.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
