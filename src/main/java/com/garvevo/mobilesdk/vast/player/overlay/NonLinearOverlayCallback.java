/*
 * Receives an overlay's notifications: closing, the click-through, load failure, and tracking
 * events such as quartiles and the impression.
 */
package com.garvevo.mobilesdk.vast.player.overlay;

import com.garvevo.mobilesdk.vast.model.creatives.TrackingEventType;

public interface NonLinearOverlayCallback {
    public void onClose(NonLinearOverlay overlay);

    public void onExternalBrowserLaunched(NonLinearOverlay overlay);

    public void onFailed(NonLinearOverlay overlay);

    public void onTrackingEvent(TrackingEventType eventType, NonLinearOverlay overlay);
}
