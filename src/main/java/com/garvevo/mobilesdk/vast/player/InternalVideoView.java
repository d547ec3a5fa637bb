package com.garvevo.mobilesdk.vast.player;

import android.content.Context;
import android.widget.VideoView;

/**
 * Custom VideoView extension that allows us to pass some events to the listener.
 * Currently it propagates the onStart() and onPause() events to a listener that can track them.
 */
public class InternalVideoView extends VideoView {
    private InternalVideoViewListener internalVideoViewListener;

    public InternalVideoView(Context context) {
        super(context);
    }

    @Override
    public void pause() {
        super.pause();

        // The listener is told after VideoView has handled the call, on every call, whatever the
        // current state.
        if (internalVideoViewListener != null) internalVideoViewListener.onPause();
    }

    @Override
    public void start() {
        super.start();

        if (internalVideoViewListener != null) internalVideoViewListener.onStart();
    }

    public void setInternalVideoViewListener(InternalVideoViewListener listener) {
        // Only one listener is held. A new call replaces it, and null turns events off.
        internalVideoViewListener = listener;
    }

    public interface InternalVideoViewListener {
        void onStart();
        void onPause();
    }
}
