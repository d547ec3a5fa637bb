package com.zalralor.constants;

/**
 * The codes overlap as prefixes ("s", "sb", "sbpng"; "c", "ca", "cpng"). They must be matched as
 * whole strings, not with startsWith, and each must stay unique.
 */
public interface MoroScaleTypes {
    
    /** 
     *  <b>Value = c</b><br>
     *  Center-crop, JPG.
     */
    public static final String CENTER_CROP_JPG      = "c";
    
    /** 
     *  <b>Value = cpng</b><br>
     *  Center-crop, PNG.
     */
    public static final String CENTER_CROP_PNG      = "cpng";
    
    /** 
     *  <b>Value = s</b><br>
     *  Scaled JPG.
     */
    public static final String SCALED_JPG           = "s";
    
    /** 
     *  <b>Value = sb</b><br>
     *  Scaled JPG, by the larger dim. (landscape or portrait).
     */
    public static final String SCALED_JPG_LARGEST_SIDE = "sb";
    
    /** 
     *  <b>Value = spng</b><br>
     *  Scaled PNG.
     */
    public static final String SCALED_PNG           = "spng";
    
    /** 
     *  <b>Value = sbpng</b><br>
     *  Scaled PNG, by the larger dim.
     */
    public static final String SCALED_PNG_LARGEST_SIDE = "sbpng";
    
    /** 
     *  <b>Value = swpng</b><br>
     *  PNG image, scaled by width.
     */
    public static final String SCALED_WIDTH_PNG     = "swpng";
    
    /** 
     *  <b>Value = ca</b><br>
     *  Don't resize, just cache original
     */
    public static final String CACHED_ORIGINAL      = "ca";
}
