/*
 * Holds start and end instants in epoch milliseconds and tests whether a time falls between them,
 * counting both ends. The single-argument constructors take the start from the clock at
 * construction, and the Date constructors reject null arguments. Neither the constructors nor the
 * setters compare start with end, and a start after end makes contains false for every time.
 */
package com.obrenor.app.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a range of dates (milliseconds since the Epoch, inclusive) and can be used
 * as a helper for querying record ranges/time based queries.
 */
public class DateRange implements Serializable
{
    private long start = 0;

    private long end = 0;

    public DateRange(long end)
    {
        super();
        // The start is read once, here; for example, building at 1000 with end 5000 gives the
        // range 1000 to 5000.
        this.start = new Date().getTime();
        this.end = end;
    }

    public DateRange(long start, long end)
    {
        super();
        this.start = start;
        this.end = end;
    }

    public DateRange(Date end)
    {
        super();

        if (end == null)
        {
            throw new IllegalArgumentException(
                    "Invalid DateRange parameters, a non-null  end date must be supplied.");
        }

        this.start = new Date().getTime();
        this.end = end.getTime();
    }

    public DateRange(Date start, Date end)
    {
        super();

        if ((start == null) || (end == null))
        {
            throw new IllegalArgumentException(
                    "Invalid DateRange parameters, a non-null end date must be supplied.");
        }

        this.start = start.getTime();
        this.end = end.getTime();
    }

    public long getEnd()
    {
        return end;
    }

    public void setEnd(long end)
    {
        this.end = end;
    }

    public long getStart()
    {
        return start;
    }

    public void setStart(long start)
    {
        this.start = start;
    }

    public boolean contains(long time)
    {
        // Example: with start 100 and end 200, both 100 and 200 are contained, but 99 and 201 are
        // not.
        return ((this.start <= time) && (this.end >= time));
    }

    public boolean containsCurrentTime()
    {
        long currentTime = System.currentTimeMillis();

        return this.contains(currentTime);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<start=").append(start);
        sb.append("end=").append(end).append(">");

        return sb.toString();
    }

    public boolean isEmpty()
    {
        // A range with both fields at their default 0 counts as empty, and so does one with any
        // non-positive pair; a range with only one positive bound is not empty.
        return (this.start <= 0) && (this.end <= 0);
    }

}
