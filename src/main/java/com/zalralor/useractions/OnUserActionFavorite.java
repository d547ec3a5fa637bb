/*
 * Declares a callback for a favorite that receives a controller string.
 */
package com.zalralor.useractions;

public interface OnUserActionFavorite extends MoroActionCallback{

	void onFavoriteSuccess(String controller);
	
}
