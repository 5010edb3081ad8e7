// Stand-in for Google Play services' ProviderInstaller (play-services-basement): no Play services program here to install a security provider from, so it does nothing.
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {
	public static void installIfNeeded(Context context) {
	}
}
