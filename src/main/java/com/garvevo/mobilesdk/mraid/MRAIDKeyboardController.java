package com.garvevo.mobilesdk.mraid;

import android.graphics.Rect;
import android.view.View;

import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;

/**
 * Tells whether the soft keyboard covers part of the window of the MRAID view.
 */
public class MRAIDKeyboardController {

	private final MRAIDViewCallback viewCallback;

	public MRAIDKeyboardController(MRAIDViewCallback viewCallback) {
		this.viewCallback = viewCallback;
	}

	public boolean isKeyboardVisible() {
		View view = viewCallback.getView();
		if (view == null) {
			return false;
		}
		View root = view.getRootView();
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		// the keyboard takes more than a quarter of the window's height
		return root.getHeight() > 0 && root.getHeight() - visible.height() > root.getHeight() / 4;
	}
}
