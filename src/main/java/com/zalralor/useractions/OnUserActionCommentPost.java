/*
 * Declares a callback for a posted comment that receives the new item identifier.
 */
package com.zalralor.useractions;

public interface OnUserActionCommentPost extends MoroActionCallback {

	void onCommentPostedSuccessfully(String newItemId);
	
}
