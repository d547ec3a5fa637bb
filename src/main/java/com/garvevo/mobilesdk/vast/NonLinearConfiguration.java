package com.garvevo.mobilesdk.vast;

import java.io.Serializable;

/**
 * Specifies placement and start time of Non Linear overlay.
 */

public class NonLinearConfiguration implements Serializable
{

    /**
     * A fixed id keeps serialized instances compatible; changing it breaks reading old streams.
     */
    private static final long serialVersionUID = -516199869257069563L;

    /**
     * Disable the dismiss button completely.
     */
    public static final int DISABLE_DISMISS_BUTTON = -1;

    /**
     * Make the dismiss button visible from the beginning with a value of 0.
     */
    public static final int SHOW_DISMISS_BUTTON_FROM_BEGINNING = 0;

    /**
     * The dismiss button will appear half way through a video when this value is set.
     */
    public static final int SHOW_DISMISS_BUTTON_HALFWAY_THROUGH = -10;


    /**
     * Enum of Different positions of the non linear.
     */
    public enum Placement
    {
        /**
         * No default placement exists; the field stays null until setPlacement is called.
         */
        TOP, BOTTOM, LEFT, RIGHT;
    }

    /**
     * Without equals or hashCode, two instances with identical fields are separate entries in a
     * set.
     */
    private Placement placement;                                     // The screen position of the NonLinear
    /**
     * The int fields default to 0, and setters store values without range checks.
     */
    private int percentOfMargin;                                     // Specify about a percent of a margin for buffer
    private int startTime;                                           // Specify when to display the non linear during the course of the video
    private int duration;                                            // Specify how long to display the non linear for
    /**
     * Defaults to SHOW_DISMISS_BUTTON_HALFWAY_THROUGH (-10). Positive values are seconds, 0 shows
     * the button at once, and -1 disables it.
     */
    private int secondsUntilDismissible = SHOW_DISMISS_BUTTON_HALFWAY_THROUGH;  // Specify the number of seconds until the dismiss button is visible.

    /**
     *  Default Constructor
     */
    public NonLinearConfiguration()
    {

    }

    /**
     * Get percent of margin in non linear
     * @return int percent of margin
     */
    public int getPercentOfMargin()
    {
        return percentOfMargin;
    }

    /**
     * Set percent of margin in non linear
     * @param percentOfMargin
     */
    public void setPercentOfMargin(int percentOfMargin)
    {
        this.percentOfMargin = percentOfMargin;
    }

    /**
     * Get Non Linear placement
     * @return the non linear placement
     */
    public Placement getPlacement()
    {
        return placement;
    }

    /**
     * Specify the Non Linear placement.
     * @param placement
     */
    public void setPlacement(Placement placement)
    {
        this.placement = placement;
    }

    /**
     * Get the Non Linear duration for display
     * @return int duration
     */
    public int getDuration()
    {
        return duration;
    }

    /**
     * Specify the Non Linear duration for display
     * @param duration
     */
    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    /**
     * Get the start time for the Non Linear to appear in the video
     * @return int start time
     */
    public int getStartTime()
    {
        return startTime;
    }

    /**
     * Set the start time for the Non Linear to appear in the video
     * @param startTime
     */
    public void setStartTime(int startTime)
    {
        this.startTime = startTime;
    }

    /** Number of seconds until the dismiss button of the non linear overlay appears.
     * Special values are DISABLE_DISMISS_BUTTON, SHOW_DISMISS_BUTTON_FROM_BEGINNING and
     * SHOW_DISMISS_BUTTON_HALFWAY_THROUGH; the default is SHOW_DISMISS_BUTTON_HALFWAY_THROUGH.
     * @return seconds until dismissible
     */
    public int getSecondsUntilDismissible()
    {
        return secondsUntilDismissible;
    }

    /** Number of seconds until the dismiss button of the non linear overlay appears.
     * Special values are DISABLE_DISMISS_BUTTON, SHOW_DISMISS_BUTTON_FROM_BEGINNING and
     * SHOW_DISMISS_BUTTON_HALFWAY_THROUGH; the default is SHOW_DISMISS_BUTTON_HALFWAY_THROUGH.
     * @param secondsUntilDismissible
     */
    public void setSecondsUntilDismissible(int secondsUntilDismissible)
    {
        // Stored as given. Negative values other than the named constants are not rejected.
        this.secondsUntilDismissible = secondsUntilDismissible;
    }
}
