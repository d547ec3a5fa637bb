/*
 * Lifecycle contract for a home screen strategy: set up, pause, resume.
 */
package com.zalralor.app_1588.home;

interface IHomeStrategy {
  
  public void init();
  public void pause();
  public void resume();
}
