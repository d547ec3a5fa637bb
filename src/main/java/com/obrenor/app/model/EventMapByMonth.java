/*
 * Declares an empty class with no fields or methods.
 */
package com.obrenor.app.model;

public class EventMapByMonth {
}
