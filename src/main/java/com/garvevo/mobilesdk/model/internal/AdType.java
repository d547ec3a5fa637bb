/*
 * Maps type strings to ad type constants through getTypeForResponseString.
 */
package com.garvevo.mobilesdk.model.internal;

public enum AdType {
  GARVEVO_SIMPLE("simple"), GARVEVO_RICH("rich"), MEDIATION("mediation");

  private String responseString;
 
  private AdType(String responseString) {
    this.responseString = responseString;
  }
  
  /**
   * A linear, case-sensitive search: "rich" returns GARVEVO_RICH. A null or unmatched string
   * returns null, so callers must handle a null type.
   */
  public static AdType getTypeForResponseString(String responseString) {
    if (responseString != null) {
      AdType[] types = AdType.values();
      for (AdType type : types) {
        if (responseString.equals(type.responseString)) {
          return type;
        }
      }
    }
    return null;
  }
  
}
