/*
 * Each override only calls its base method. The annotation is what lets a WebView expose the
 * method to page scripts on Android API 17 and later, where methods without it are hidden.
 */
package com.sellelor.lib.activity;

import android.webkit.JavascriptInterface;

/**
 * Exposes the methods of the unannotated base class to JavaScript by adding
 * the {@link JavascriptInterface} annotation to each override.
 */
public class MyAnnotatedJavascriptInterface extends MyUnannotatedJavascriptInterface {
  
  @Override
  @JavascriptInterface
  public void setViewportWidth(int ww) {
    super.setViewportWidth(ww);
  }
  
  @Override
  @JavascriptInterface
  public void enableLED(boolean b) {
    super.enableLED(b);
  }
  
  @Override
  @JavascriptInterface
  public void enableBluetooth(boolean enable) {
    super.enableBluetooth(enable);
  }
  
  @Override
  @JavascriptInterface
  public void quitShowMode() {
    super.quitShowMode();
  }
  
  @Override
  @JavascriptInterface
  public void continuePlayingSong(String file, double seconds) {
    super.continuePlayingSong(file, seconds);
  }
  
  @Override
  @JavascriptInterface
  public void setSongVolume(double v) {
    super.setSongVolume(v);
  }
  
  @Override
  @JavascriptInterface
  public void isPlayingScore(boolean playing) {
    super.isPlayingScore(playing);
  }
  
  /**
   * The id and message from the page are passed to the base class unchanged.
   */
  @Override
  @JavascriptInterface
  public void processReturnValue(int functionId, String msg) {
    super.processReturnValue(functionId, msg);
  }

  /**
   * The command string from page scripts is forwarded as-is; any parsing happens in the base
   * class.
   */
  @Override
  @JavascriptInterface
  public void processCommand(String commandInfo) {
    super.processCommand(commandInfo);
  }

  @Override
  @JavascriptInterface
  public void handlePageLoad() {
    super.handlePageLoad();
  }
}
