// Stand-in for Google Play services' PendingResult (play-services-base): no Play services program on this machine.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
	public abstract void setResultCallback(ResultCallback<? super R> callback);
}
