/*
 * Declares an empty public class, so it has only Java's implicit no-argument constructor.
 */
package com.garvevo.mobilesdk.vast.request;

public class VastController {
}
