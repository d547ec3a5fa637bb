/*
 * Holds short separator, markup and format strings for building display text, plus one date
 * pattern.
 */
package com.zalralor.constants;

/**
 * 
 * Constants for String Formatting
 *
 */
public interface Fmt {

    public static final String AT                   = "@";
    public static final String ZERO                 = "0";
    public static final String HREF                 = "href";
    public static final String NL                   = "\n";
    /**
     * NP is two newlines, a blank line between paragraphs, where NL is one.
     */
    public static final String NP                   = "\n\n";
    /**
     * String.format fills the URL first and the link text second, so format(HREF_FMT, u, t) yields
     * an anchor pointing at u that shows t.
     */
    public static final String HREF_FMT             = "<a href=\"%s\">%s</a>";
    public static final String PERIOD               = ".";
    public static final String COMMA                = ",";
    /**
     * The doubled percent escapes a literal sign after the value: String.format(PERC, 45) gives
     * "45%".
     */
    public static final String PERC                 = "%s%%";
    public static final String HTML_BREAK           = "<br />";
    public static final String ARROW                = "->";
    public static final String SP                   = " ";
    public static final String SP2                  = "  ";
    public static final String DASH                 = "-";
    public static final String DASH_SPACED          = " - ";
    public static final String PLUS                 = "+";
    public static final String R_PAREN              = ")";
    public static final String L_PAREN              = "(";
    public static final String EQ                   = "=";
    public static final String UNDER                = "_";
    public static final String SLASH_F              = "/";
    /**
     * Escaped in source, this is a single backslash character.
     */
    public static final String SLASH_B              = "\\";
    public static final String COLON                = ":";
    /**
     * DECIMAL holds the same "." as PERIOD.
     */
    public static final String DECIMAL              = ".";
    public static final String K                    = "k";
    public static final String M                    = "m";
    public static final String HASH                 = "#";
    
    // Date Formats
    public static final String SQL_DATE_LONG        = "yyyy-MM-dd HH:mm:ss";
}
