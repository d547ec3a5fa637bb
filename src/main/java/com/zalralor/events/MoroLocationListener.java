package com.zalralor.events;

import android.location.LocationListener;

/** A location listener that LocationHelper hands its fixes to. */
public interface MoroLocationListener extends LocationListener {
}
