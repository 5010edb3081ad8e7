// Stand-in for the Google Maps add-on's MapActivity (com.google.android.maps): no registry serves the maps add-on.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
