/*
 * Pairs two ad settings with HTTP header names, returned by getHTTPHeaderName. The enum is
 * package-private.
 */
package com.garvevo.mobilesdk.model.internal;

enum AdHeaders {
  
  REFRESH_INTERVAL("X-Refresh-Interval"), ANIMATION_TYPE("X-Animation-Type");
  
  private String httpHeaderName;
  
  AdHeaders(String header) {
    this.httpHeaderName = header;
  }
  
  public String getHTTPHeaderName() {
    return httpHeaderName;
  }

}
