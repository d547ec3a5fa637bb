/*
 * Base for startup tasks: it keeps the handler it is given, and its default execute does nothing.
 */
package com.zalralor.app_1588.startup;

import android.os.Handler;

class StartupTaskAbstract implements IStartupTask {

	Handler target;

	StartupTaskAbstract(Handler target) {
		this.target = target;
	}

	@Override
	public void execute() {

	}
}
