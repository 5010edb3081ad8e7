// Stand-in for the Google Maps add-on's MapController (com.google.android.maps): no registry serves the maps add-on; the app only names the type.
package com.google.android.maps;

public class MapController {
}
