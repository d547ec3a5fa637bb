/*
 * Empty marker interface that HTMLResource and StaticResource implement to share one type.
 */
package com.garvevo.mobilesdk.vast.model.creatives.resources;

@SuppressWarnings("unused")
public interface Resource {
}
