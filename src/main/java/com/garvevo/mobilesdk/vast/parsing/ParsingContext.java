/*
 * Empty interface declaring no methods, usable only as a type marker.
 */
package com.garvevo.mobilesdk.vast.parsing;

public interface ParsingContext {
}
