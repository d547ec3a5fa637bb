/*
 * Pairs each offline event kind with the name returned by getEventName; for example, VIEW gives
 * "adcount".
 */
package com.garvevo.mobilesdk.model.internal;

public enum OfflineEventType {
  
  CLICK("adclick"), VIEW("adcount"), LINK("adlink"), PERF("adperf");

  private String eventName;
  
  OfflineEventType(String eventName){
    this.eventName = eventName;
  }

  public String getEventName() {
    return eventName;
  }
}
