package com.garvevo.mobilesdk.vast;

/**
 * Linear ad break positions.
 * 
 */
public enum AdType
{
    /**
     * GarvevoVideoConfiguration holds a set of these as the linear breaks to request.
     */
    PRE_ROLL, MID_ROLL, POST_ROLL;
}
