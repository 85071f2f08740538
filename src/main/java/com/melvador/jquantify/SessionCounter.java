package com.melvador.jquantify;

import java.util.Stack;

/**
 * SessionCounter counts sessions that begin and end.  Each session begun is
 * counted as an event, so the EventCounter rates describe arrivals.  It also
 * tracks how many sessions are open (the concurrency), the most ever open at
 * once, and the mean length of the completed sessions.
 */
public class SessionCounter extends EventCounter {
    /**
     * Only add() raises the peak, since remove() can only lower the concurrency; reset() sets it
     * back to the concurrency.
     */
    protected long peakConcurrency;
    protected long completedSessions;
    /**
     * The sum of end minus start over the completed sessions; with completedSessions it gives the
     * mean.
     */
    protected long totalSessionMillis;

    // The start times of the open sessions, so its size is the concurrency. Each end takes the
    // latest start, so a session left open stays at the bottom and does not inflate the mean.
    private Stack openSessions = new Stack();

    /**
     * getSessionCounter(), assuring uniqueness of a given SessionCounter's
     * label, is the preferred way to obtain a reference to a SessionCounter.
     *
     * @param label The String used to identify this SessionCounter.
     */
    public SessionCounter(String label) {
        super(label);
    }

    /**
     * A new counter gets 1-second intervals. If the label belongs to a metric of another type, the
     * cast throws ClassCastException.
     */
    public static SessionCounter getSessionCounter(String theLabel) {
        SessionCounter metric = (SessionCounter) MetricRepository.get(theLabel);

        if (metric == null) {
            metric = new SessionCounter(theLabel);
            MetricRepository.put(metric);
        }
        return metric;
    }

    /**
     * add() begins n sessions, each counted as an event.
     *
     * @param n The number of sessions begun.
     */
    public synchronized void add(int n) {
        // The events are counted before the pushes, so the loop below pushes the time this call
        // stored.
        super.add(n);
        // This reuses the timestamp that normalize() just stored in now.
        for (int i = 0; i < n; i++) {
            openSessions.push(Long.valueOf(now));
        }
        // The peak is checked once after all n pushes; add(10) with none open raises it to 10.
        if (openSessions.size() > peakConcurrency)
            peakConcurrency = openSessions.size();
    }

    /**
     * remove() ends n sessions.  Ending a session when none is open changes
     * nothing.
     *
     * @param n The number of sessions ended.
     */
    public synchronized void remove(int n) {
        // All n sessions ended by one call share this end time.
        long end = System.currentTimeMillis();

        // The loop stops when the stack empties, so remove(3) with one open ends one session and
        // leaves the other two uncounted.
        for (int i = 0; i < n && !openSessions.isEmpty(); i++) {
            long start = ((Long) openSessions.pop()).longValue();
            // A session pushed at 1000 and ended at 1250 adds 250.
            totalSessionMillis += end - start;
            completedSessions++;
        }
    }

    /**
     * remove() simply calls remove(1).
     */
    public void remove() {
        remove(1);
    }

    /**
     * start() and stop() are the one-session forms of add() and remove().
     */
    public void start() {
        add(1);
    }

    public void stop() {
        remove(1);
    }

    public synchronized long getConcurrency() {
        return openSessions.size();
    }

    public synchronized long getPeakConcurrency() {
        return peakConcurrency;
    }

    /**
     * @return The mean length in milliseconds of the completed sessions, or 0 when none has
     * completed.
     */
    public synchronized float getSessionTimeMean() {
        // This guard keeps 0 / 0f, which is NaN, out of the reports.
        if (completedSessions == 0)
            return 0.0f;
        // Three completed sessions totalling 600 ms give 200.0.
        return totalSessionMillis / (float) completedSessions;
    }

    /*============================================================
    Summarize
    ============================================================*/
    protected StringBuffer additionalText() {
        // EventCounter's text ends with lineSep, so the first line here starts without one.
        StringBuffer sb = super.additionalText();

        sb.append("  Concurrency:                   " + getConcurrency());
        sb.append(lineSep + "    Peak:                        " + getPeakConcurrency());
        sb.append(lineSep + "  Session time mean (ms):        " + getSessionTimeMean() + lineSep);

        return sb;
    }

    /**
     * This appends three fields to EventCounter's: the concurrency, the peak
     * concurrency and the mean session time in milliseconds.
     */
    protected StringBuffer additionalCSV() {
        StringBuffer sb = super.additionalCSV();

        // Three fields follow EventCounter's, so ReportsTest counts 9 after the label against 6
        // for an EventCounter.
        sb.append("," + getConcurrency());
        sb.append("," + getPeakConcurrency());
        sb.append("," + getSessionTimeMean());

        return sb;
    }

    protected StringBuffer additionalXML() {
        StringBuffer sb = super.additionalXML();

        sb.append("  <concurrency>");
        sb.append(getConcurrency());
        sb.append("</concurrency>\n");

        sb.append("  <peakConcurrency>");
        sb.append(getPeakConcurrency());
        sb.append("</peakConcurrency>\n");

        sb.append("  <sessionTimeMean units=\"milliseconds\">");
        sb.append(getSessionTimeMean());
        sb.append("</sessionTimeMean>\n");

        return sb;
    }

    /**
     * reset() also clears the completed sessions, their total time and the
     * peak.  Sessions still open stay open, so the peak restarts at the
     * concurrency.
     */
    public synchronized void reset() {
        super.reset();
        completedSessions = 0;
        totalSessionMillis = 0;
        peakConcurrency = openSessions.size();
    }
}
