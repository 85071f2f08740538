package com.melvador.jquantify.interval;

import java.io.Serializable;

/**
 * An Interval is a period of fixed duration, starting at a given time, and
 * the number of events counted in it.
 */
public class Interval implements Serializable {
    protected long startTime;           // ms since the epoch
    protected long duration;            // ms
    /**
     * The events of this interval alone; ActiveInterval keeps the running total.
     */
    protected long events;

    /**
     * The duration comes first, the reverse of the field order.
     */
    public Interval(long duration, long startTime) {
        this.duration = duration;
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getEvents() {
        return events;
    }
}
