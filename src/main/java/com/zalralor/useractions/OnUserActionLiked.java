/*
 * Declares a callback for a like that receives the item identifier.
 */
package com.zalralor.useractions;

public interface OnUserActionLiked extends MoroActionCallback {
	void onLikedSuccess(String itemId);
}
