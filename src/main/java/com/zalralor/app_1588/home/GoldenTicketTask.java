/*
 * At execute, reads the stored "golden_ticket" preference and, if it is non-empty, posts a
 * runnable to the handler that builds a GoldenTicketHelper and runs it with that id. Unlike the
 * other tasks here, it sends no message to the target, and destroy does nothing.
 */
package com.zalralor.app_1588.home;

import android.os.Handler;

import com.zalralor.app_1588.goldenticket.GoldenTicketHelper;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.Utils;

//----------------------------------------------------------------------------------
class GoldenTicketTask extends HomeTaskAbstract {
//----------------------------------------------------------------------------------


	final static String TAG = GoldenTicketTask.class.getName(); 
	
	private String goldenTicketId;
	
//	------------------------------------------------------------------------------------------------
	GoldenTicketTask(AbstractActivityII activity, Handler target) {
//	------------------------------------------------------------------------------------------------

		super(activity, target);
		// Starts empty and is overwritten on each execute.
		this.goldenTicketId = "";
	}
	
//	------------------------------------------------------------------------------------------------
	@Override
	public void execute() {
//	------------------------------------------------------------------------------------------------

		goldenTicketId = prefMan.getString("golden_ticket");
		// A null or empty stored value leaves the task doing nothing.
		if (!Utils.isEmpty(goldenTicketId)) {
			// The parameter shadows the field of the same name. The runnable captures the value
			// passed in.
			processGoldenTicket(goldenTicketId);
		}
	}

//	------------------------------------------------------------------------------------------------
	@Override
	public void destroy() {
	//	------------------------------------------------------------------------------------------------
	}

//	------------------------------------------------------------------------------------------------
	private void processGoldenTicket(final String goldenTicketId) {
//	------------------------------------------------------------------------------------------------

		handler.post(new Runnable() {
//		------------------------------------------------------------------------------------------------
		
			@Override
			public void run() {
				// A new helper is built on each run, on the handler's thread.
				final GoldenTicketHelper helper = new GoldenTicketHelper(activity);
				helper.execute(goldenTicketId);
			}
		});
	}
	
}
