/*
 * Lifecycle contract for a home task: run, pause, resume, tear down.
 */
package com.zalralor.app_1588.home;

interface IHomeTask {
	
	public void execute();
	public void pause();
	public void resume();
	public void destroy();
}
