package com.melvador.jquantify;

import com.melvador.jquantify.interval.ActiveInterval;
import com.melvador.jquantify.interval.EventCounterInterval;
import com.melvador.jquantify.interval.Interval;

/**
 * EventCounter maintains a running count of some event (passed as a parameter
 * to its add() method) and tracks both the current event rate (per second) and
 * the peak event rate observed.
 * <p/>
 * <b>During use</b><br/>
 * EventCounter maintains three
 * {@link com.melvador.jquantify.interval.ActiveInterval ActiveInterval} objects.  Two
 * represent recent activity (the current interval and the prior interval).  The
 * third, peakEvents (an instance of {@linkplain com.melvador.jquantify.interval.EventCounterInterval}),
 * is a copy of the interval during which the most events occured.
 * <p/>
 * The <i>EventCounter.add(int n)</i> method calls <i>normalize()</i> to
 * force the {@linkplain com.melvador.jquantify.interval.ActiveInterval} objects to
 * reflect the current time.  When one or more intervals have elapsed, the
 * currentInterval becomes the priorInterval, and the old priorInterval object
 * is advanced and reused as the new currentInterval.<br/><br/>
 *
 */
public class EventCounter extends Metric {
    // The two most recent intervals:
    // 1) the interval representing the most recent period
    // 2) the interval representing the second most recent period
    protected ActiveInterval currentInterval, priorInterval;

    // A snapshot of the current time set at the beginning of each call to
    // normalize()
    protected long now;

    // The time of the most recent call to the add() method.
    protected long mostRecentAdd;

    // peakEvents holds a copy of the completed interval with the largest
    // number of events so far observed.
    private ActiveInterval peakEvents;

    private static final boolean DEBUG = false;

    /**
     * getEventCounter(), assuring uniqueness of a given EventCounter's
     * label, is the preferred way to obtain a reference to an EventCounter.
     *
     * @param label           The String used to identify this EventCounter.
     * @param intervalSeconds The desired interval size in seconds.
     */
    public EventCounter(String label, int intervalSeconds) {
        // Interval lengths are intervalSeconds * 1000 ms, all starting at the metric's start time;
        // the default of 1 gives 1000 ms.
        super(label, intervalSeconds);
        currentInterval = create(intervalSeconds * 1000L, startTime);
        priorInterval = create(intervalSeconds * 1000L, startTime);
        peakEvents = create(intervalSeconds * 1000L, startTime);
    }

    /**
     * getEventCounter(), assuring uniqueness of a given EventCounter's
     * label, is the preferred way to obtain a reference to an EventCounter.
     *
     * @param label The String used to identify this EventCounter.
     */
    public EventCounter(String label) {
        this(label, 1);
    }

    @Override
    ActiveInterval create(long duration, long startTime) {
        return new EventCounterInterval(duration, startTime);
    }

    /**
     * getCurrentInterval() returns the interval currently accumulating events.
     */
    public Interval getCurrentInterval() {
        return currentInterval;
    }

    /**
     * getPeakEventsInterval() returns the interval with the most events.
     */

    public EventCounterInterval getPeakEventsInterval() {
        return (EventCounterInterval) peakEvents;
    }

    /**
     * getPeakEvents() returns the number of events in the interval in which
     * the most events have been observed.  The peak is updated by normalize()
     * only when an interval completes.
     *
     * @return The largest number of events seen in one interval.
     */
    public long getPeakEvents() {
        return getPeakEventsInterval().getEvents();
    }

    /**
     * getCumulativeEvents returns the count so far.
     *
     * @return the number of events seen since the creation of this counter.
     */
    public long getCumulativeEvents() {
        return currentInterval.getCumulativeEvents();
    }

    /*============================================================
     Various average rate metrics
    ============================================================*/
    public float getCumulativeFreq() {
        // Events per second over the whole age. For example, 500 events over 250.0 seconds give
        // 2.0.
        return getCumulativeEvents() / getAge();
    }

    /**
     * The rate covers the elapsed part of the current interval plus the whole prior interval. For
     * example, 30 events in the 400 ms so far plus 70 in a 1000 ms prior interval give 100 * 1000
     * / 1400 ≈ 71.4 per second. It returns 0 when the current interval starts at or after now,
     * which avoids dividing by zero.
     */
    public synchronized float getCurrentFreq() {
        long totalEvents = currentInterval.getEvents();
        long totalTime = System.currentTimeMillis() - currentInterval.getStartTime();
        if (totalTime <= 0)
            return 0.0f;

        if (priorInterval != null) {
            totalEvents += priorInterval.getEvents();
            totalTime += priorInterval.getDuration();
        }
        // Multiplying by 1000L in long before the float division converts events per millisecond
        // into events per second.
        return totalEvents * 1000L / (float) totalTime;
    }

    /*============================================================
    Summarize
    ============================================================*/
    protected StringBuffer additionalText() {
        StringBuffer sb = new StringBuffer(1000);

        sb.append(lineSep + "  Count: " + getCumulativeEvents());
        sb.append(lineSep + "  Frequency (events/second)");
        sb.append(lineSep + "    Over life of counter:        " + getCumulativeFreq());
        sb.append(lineSep + "    Current:                     " + getCurrentFreq());

        EventCounterInterval i = getPeakEventsInterval();

        // The peak reflects completed intervals only, because only normalize() updates it.
        sb.append(lineSep + "    Peak:                        " + i.getEventRatePerSecond() + " at " + i.getDate() + lineSep);

        return sb;
    }

    /**
     * This method allows EventCounter to contribute to the CSV form of a
     * metric.  It appends 5 fields.  The first field is the cumulative
     * event count.  The second field is the number of events
     * per second since the metrics class was instantiated, and the third
     * field is the current rate of events per second.  The
     * fourth is the peak rate in events per second for the lifetime
     * of the metric.  The fifth is the timestamp of that peak.
     *
     * @return A StringBuffer containing five comma-separated values
     * plus a preceding comma.
     */
    protected StringBuffer additionalCSV() {
        StringBuffer sb = new StringBuffer(1000);

        // This leading comma joins these fields onto the age that Metric.toCSV() writes.
        sb.append(",");                              // the first CSV separator

        sb.append(getCumulativeEvents());
        sb.append(",");
        sb.append(getCumulativeFreq());
        sb.append(",");
        sb.append(getCurrentFreq());
        EventCounterInterval i = getPeakEventsInterval();
        sb.append("," + i.getEventRatePerSecond() + "," + i.getDate());

        return sb;
    }

    protected StringBuffer additionalXML() {
        StringBuffer sb = new StringBuffer(1000);

        sb.append("  <count>");
        sb.append(getCumulativeEvents());
        sb.append("</count>\n");

        sb.append("  <frequency units=\"events/second\">\n");
        sb.append("    <life>");
        sb.append(getCumulativeFreq());
        sb.append("</life>\n");

        sb.append("    <curr>");
        sb.append(getCurrentFreq());
        sb.append("</curr>\n");

        sb.append("    <peak>");
        sb.append(getPeakEventsInterval().getEventRatePerSecond());
        // toXML(Date) returns a <time> element, so <peak> holds the rate followed by that element.
        sb.append(toXML(getPeakEventsInterval().getDate()));
        sb.append("</peak>\n");

        sb.append("  </frequency>\n");

        return sb;
    }

    /**
     * add() counts n events, first bringing the intervals up to date.
     *
     * @param n The number of events to count.
     */
    public synchronized void add(int n) {
        // normalize() must run before counting so the events land in the interval covering now,
        // not in one that has already ended. Holding the lock also keeps normalize()'s swaps
        // consistent.
        normalize();
        // This reuses the timestamp that normalize() just stored in now.
        mostRecentAdd = now;
        currentInterval.add(n);
    }

    /**
     * normalize() does not lock on its own, so callers must hold the counter's lock, as add()
     * does.
     */
    protected void normalize() {
        // Advance the intervals if any need to be, then adjust
        // peakEvents if a new high-water mark is observed.

        long nowOnStack;
        // Copying the time to a local keeps the steps below on a single clock reading.
        now = nowOnStack = System.currentTimeMillis();
        long intervals = currentInterval.intervalsBefore(nowOnStack); // compute intervals elapsed since the current one began

        if (intervals <= 0)      // If the current interval isn't yet complete,
            return;  // there is nothing to do.
        else if (intervals == 1) {   // If exactly one interval is elapsed,
            // The two interval objects trade places, so nothing is allocated per interval.
            ActiveInterval next = priorInterval;                // reuse the prior interval object
            priorInterval = currentInterval;                    // the current interval becomes the prior one
            next.advance(priorInterval);                           // and the reused object follows it
            currentInterval = next;
            totalIntervals++;
        } else if (intervals > 1) {   // Otherwise, more than one interval is elapsed.
            // With a gap, for example 3 elapsed intervals, current is first offered to the peak,
            // then moved forward 2 intervals to the last completed period. It then becomes the
            // prior interval, and the reused object follows it as the new current.
            ActiveInterval next = priorInterval;

            // The interval that held the events becomes the prior one and is offered to the peak
            // before it is emptied.
            priorInterval = currentInterval;
            postNormalize();

            // Move it forward to the most recently completed interval.
            currentInterval.advance(currentInterval, intervals - 1);
            next.advance(priorInterval);
            currentInterval = next;
            // totalIntervals grows by the whole gap, for example by 3.
            totalIntervals += intervals;
        }
        // The peak is compared with the just-completed interval before observers are told.
        postNormalize();
        // Let any observers know that an interval has been completed.

        setChanged();
        // Observable delivers nothing unless setChanged() was called first. Observers hear only
        // when at least one interval has completed.
        notifyObservers(priorInterval);
    }

    protected void postNormalize() {
        // The comparison is strictly greater, so a tie keeps the earlier peak. copy() updates the
        // existing object that getPeakEventsInterval() returns.
        if (priorInterval.getEvents() > peakEvents.getEvents())
            peakEvents.copy(priorInterval);
    }

    /**
     * A new counter gets 1-second intervals. If the label belongs to a metric of another type, the
     * cast throws ClassCastException.
     */
    public static EventCounter getEventCounter(String theLabel) {
        EventCounter metric = (EventCounter) MetricRepository.get(theLabel);

        if (metric == null) {
            metric = new EventCounter(theLabel);
            MetricRepository.put(metric);
        }
        return metric;
    }

    /**
     * reset() allows a metric to be reset to zero events and a new
     * start time.
     */
    public synchronized void reset() {
        // super.reset() runs first so the new intervals start at the new startTime. This also
        // discards the cumulative count and the peak.
        super.reset();
        currentInterval = create(intervalSeconds * 1000L, startTime);
        priorInterval = create(intervalSeconds * 1000L, startTime);
        peakEvents = create(intervalSeconds * 1000L, startTime);
    }
}
