/*
 * Marker interface; listeners store it and cast it to a concrete callback type.
 */
package com.zalralor.useractions;

public interface MoroActionCallback {
}
