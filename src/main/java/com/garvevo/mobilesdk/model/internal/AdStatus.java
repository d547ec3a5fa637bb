/*
 * Maps status strings to constants through getStatusForResponseString.
 */
package com.garvevo.mobilesdk.model.internal;

public enum AdStatus {
  SUCCESS("success"), DEFAULT("default");

  private String responseString;
 
  private AdStatus(String responseString) {
    this.responseString = responseString;
  }
  
  /**
   * Scans the constants for an exact, case-sensitive match: "success" gives SUCCESS, while
   * "Success", an unknown string or null all give null.
   */
  public static AdStatus getStatusForResponseString(String responseString) {
    if (responseString != null) {
      AdStatus[] values = AdStatus.values();
      for (AdStatus statusValue : values) {
        if (responseString.equals(statusValue.responseString)) {
          return statusValue;
        }
      }
    }
    return null;
  }
  
}
