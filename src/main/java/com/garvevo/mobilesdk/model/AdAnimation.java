/*
 * Enumerates the animation styles an Ad can be given through setAnimation.
 */
package com.garvevo.mobilesdk.model;

public enum AdAnimation {
  NONE, TOP_TO_BOTTOM, LEFT_TO_RIGHT, RIGHT_TO_LEFT, FLIP_FROM_RIGHT, FLIP_FROM_LEFT;
}
