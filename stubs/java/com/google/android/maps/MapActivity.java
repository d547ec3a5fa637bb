/*
 * Stand-in for the Google Maps add-on library (com.google.android.maps), a shared library that Google's devices
 * carry and no registry serves. LocationHelper looks this class up to learn that the device has Google's map and
 * location services; the maps themselves are drawn by the com.google.android.gms.maps stand-in. Nothing calls it.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
