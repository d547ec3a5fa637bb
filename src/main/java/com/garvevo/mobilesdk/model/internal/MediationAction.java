/*
 * Lists the mediation actions an Ad can carry via setMediationAction.
 */
package com.garvevo.mobilesdk.model.internal;

public enum MediationAction {
  CALL_AGAIN, DEFAULT_CONDITIONAL, DEFAULT
}
