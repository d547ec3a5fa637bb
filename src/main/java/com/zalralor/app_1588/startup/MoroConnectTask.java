/*
 * Startup task that keeps a target handler; its execute body is empty.
 */
package com.zalralor.app_1588.startup;

import android.os.Handler;

public class MoroConnectTask extends StartupTaskAbstract {

	MoroConnectTask(Handler target) {
		super(target);
	}

	@Override
	public void execute() {

	}
}
