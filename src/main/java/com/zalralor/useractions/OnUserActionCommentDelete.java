/*
 * Declares a callback, extending MoroActionCallback, for a deleted comment.
 */
package com.zalralor.useractions;

public interface OnUserActionCommentDelete extends MoroActionCallback {

	void onCommentDeletedSuccessfully();
	
}
