package com.melvador.jquantify.interval;

import java.util.Date;

/**
 * The interval that EventCounter counts into, reporting its event rate.
 */
public class EventCounterInterval extends ActiveInterval {

    public EventCounterInterval(long duration, long startTime) {
        super(duration, startTime);
    }

    /**
     * For example, 5 events in a 1000 ms interval give 5.0.
     */
    public float getEventRatePerSecond() {
        // The float 1000f makes the division fractional: 3 events in 2000 ms give 1.5, not 1.
        return events * 1000f / duration;
    }

    public Date getDate() {
        return new Date(startTime);
    }
}
