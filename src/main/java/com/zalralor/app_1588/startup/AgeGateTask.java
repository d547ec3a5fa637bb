/*
 * Startup step whose execute does nothing and sends no startup message.
 */
package com.zalralor.app_1588.startup;

import android.os.Handler;

class AgeGateTask extends StartupTaskAbstract {
	
	AgeGateTask(Handler target) {
		super(target);
	}
	
	public void execute() {
	}
}
