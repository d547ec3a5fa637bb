package com.zalralor.constants;

/**
 * Values are not contiguous. 2 to 4 are unassigned here, so a new type must not reuse an assigned
 * value.
 */
public interface ItemTypes {

	/** 
	 *  <b>Value = 0</b><br>
	 *  Flag used for "discography" context.
	 */
	final static int DISCOGRAPHY = 0;
    /** 
     *  <b>Value = 1</b><br>
     *  Flag used for "book" context.
     */
	final static int BOOKS = 1;
    /** 
     *  <b>Value = 5</b><br>
     *  Flag used for "speakers" context.
     */
    final static int SPEAKERS = 5;
    /** 
     *  <b>Value = 6</b><br>
     *  Flag used for "directory" context.
     */
    final static int DIRECTORY = 6;
    
}
