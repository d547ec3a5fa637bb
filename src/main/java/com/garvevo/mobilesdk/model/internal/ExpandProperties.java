/*
 * Holds expand settings: background use, color and opacity, orientation lock, size, custom close
 * and modal mode. Setting a background color or opacity also raises a matching flag, so callers
 * can tell an explicit value, including 0, from the untouched default. toString reports the
 * settings but not those two flags.
 */
package com.garvevo.mobilesdk.model.internal;

public class ExpandProperties {

  /**
   * These flags are only ever set to true, by setBackgroundColor and setBackgroundOpacity; nothing
   * resets them.
   */
  private boolean backgorundColorSet = false;
  private boolean backgroundOpacitySet = false;
  
  /**
   * Unlike color and opacity, useBackground has no set flag, so false cannot be told apart from
   * unset.
   */
  private boolean useBackground;
  private int backgroundColor;
  private double backgroundOpacity;
  private boolean lockOrientation;
  /**
   * Width and height stay -1 until setWidth or setHeight runs.
   */
  private int width = -1;
  private int height = -1;
  private boolean useCustomClose = false;
  private boolean isModal = false;
  
  public boolean isBackgorundColorSet() {
    return backgorundColorSet;
  }

  public boolean isBackgroundOpacitySet() {
    return backgroundOpacitySet;
  }

  public boolean useBackground() {
    return useBackground;
  }
  public void setUseBackground(boolean useBackground) {
    this.useBackground = useBackground;
  }
  public int getBackgroundColor() {
    return backgroundColor;
  }
  public void setBackgroundColor(int backgroundColor) {
    // Marks the color as set even when the value equals the default 0.
    this.backgorundColorSet = true;
    this.backgroundColor = backgroundColor;
  }
  public double getBackgroundOpacity() {
    return backgroundOpacity;
  }
  public void setBackgroundOpacity(double backgroundOpacity) {
    // Same pattern as the color: the flag records that a value was supplied, even 0.0.
    this.backgroundOpacitySet = true;
    this.backgroundOpacity = backgroundOpacity;
  }
  public boolean isLockOrientation() {
    return lockOrientation;
  }
  public void setLockOrientation(boolean lockOrientation) {
    this.lockOrientation = lockOrientation;
  }
  public int getWidth() {
    return width;
  }
  public void setWidth(int width) {
    this.width = width;
  }
  public int getHeight() {
    return height;
  }
  public void setHeight(int height) {
    this.height = height;
  }

  public boolean useCustomClose() {
    return useCustomClose;
  }
  public void setUseCustomClose(boolean useCustomClose) {
    this.useCustomClose = useCustomClose;
  }
  
  public boolean isModal() {
    return isModal;
  }
  public void setModal(boolean isModal) {
    this.isModal = isModal;
  }
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ExpandProperties [backgroundColor=");
    builder.append(backgroundColor);
    builder.append(", backgroundOpacity=");
    builder.append(backgroundOpacity);
    builder.append(", height=");
    builder.append(height);
    builder.append(", isModal=");
    builder.append(isModal);
    builder.append(", lockOrientation=");
    builder.append(lockOrientation);
    builder.append(", useBackground=");
    builder.append(useBackground);
    builder.append(", useCustomClose=");
    builder.append(useCustomClose);
    builder.append(", width=");
    builder.append(width);
    builder.append("]");
    return builder.toString();
  }

}
