package com.melvador.jquantify.interval;

/**
 * An ActiveInterval is an Interval that a metric counts into and moves
 * forward in time.  It also carries the cumulative count of events since
 * the metric began.
 */
abstract public class ActiveInterval extends Interval {
    /**
     * advance() carries this total forward, while events restart at 0.
     */
    protected long cumulativeEvents;

    public ActiveInterval(long duration, long startTime) {
        super(duration, startTime);
    }

    /**
     * add() counts n events in this interval and in the cumulative count.
     */
    public void add(int n) {
        // Both counts grow by the same n.
        events += n;
        cumulativeEvents += n;
    }

    /**
     * @return the events since the metric began, up to and including this interval.
     */
    public long getCumulativeEvents() {
        return cumulativeEvents;
    }

    /**
     * For example, with a 1000 ms duration, a time 2500 ms after the start gives 2.
     *
     * @return the number of whole intervals between this interval's start and time.
     */
    public long intervalsBefore(long time) {
        // Division truncates toward zero, so a time 500 ms before the start also gives 0.
        return (time - startTime) / duration;
    }

    /**
     * This becomes the empty interval that follows prior.
     */
    public void advance(ActiveInterval prior) {
        advance(prior, 1);
    }

    /**
     * This becomes the empty interval n intervals after from, which may be this interval itself.
     */
    public void advance(ActiveInterval from, long n) {
        // When from is this, each field is read before it is overwritten, so the result holds.
        duration = from.duration;
        // From a start of 10000 with duration 1000, n = 3 gives 13000.
        startTime = from.startTime + n * from.duration;
        cumulativeEvents = from.cumulativeEvents;
        events = 0;
    }

    /**
     * copy() takes all of other's values.
     */
    public void copy(ActiveInterval other) {
        duration = other.duration;
        startTime = other.startTime;
        cumulativeEvents = other.cumulativeEvents;
        events = other.events;
    }
}
