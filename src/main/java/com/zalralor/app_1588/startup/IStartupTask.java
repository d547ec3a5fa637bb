/*
 * Contract for a startup step: a single execute method with no arguments.
 */
package com.zalralor.app_1588.startup;

interface IStartupTask {
	
	public void execute();
}
