/*
 * Pairs each placement kind with the lowercase string returned by getJsValue.
 */
package com.garvevo.mobilesdk.model;

public enum PlacementType {
  INTERSTITIAL("interstitial"), INLINE("inline");
  
  private String jsValue;
  
  private PlacementType(String jsValue) {
    this.jsValue = jsValue;
  }
  
  public String getJsValue() {
    return jsValue;
  }
}
