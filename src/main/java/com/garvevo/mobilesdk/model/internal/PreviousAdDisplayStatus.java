/*
 * Enumerates four display outcome constants, with no fields or methods.
 */
package com.garvevo.mobilesdk.model.internal;

public enum PreviousAdDisplayStatus {
  DISPLAY_SUCCESS, DISPLAY_ERROR, DOWNLOAD_ERROR, DISPLAY_FIRST_AD
}
