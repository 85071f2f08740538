package com.melvador.jquantify;

import com.melvador.jquantify.interval.ActiveInterval;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Observable;

/**
 * The Metric class is an abstract superclass which is responsible for the
 * characteristics that all metrics have in common.  A Metric
 * can be constructed with a label, with or without a size
 * for its intervals.  Every Metric reports its age and formats output
 * as XML, as CSV and as a plain text report.
 *
 */
abstract public class Metric extends Observable implements Serializable {
    // Metrics objects have start times and can report age
    protected static final String version = "3.3.0";
    protected String label;
    protected long startTime;           // ms since the epoch
    protected int intervalSeconds;
    /**
     * Labelled metrics start this at 1, counting the interval in progress.
     */
    protected long totalIntervals;
    protected String lineSep;

    private static Hashtable metricHashtable = new Hashtable();
    /**
     * This is set when the class is initialized, and uptime() measures from it.
     */
    private static long loadTimestamp = System.currentTimeMillis();

    /**
     * Create a new metric using a label and a default interval-size of
     * one second.
     *
     * @param label A String that identifies this metric.
     */
    public Metric(String label) {
        this(label, 1);
    }

    /**
     * Create a new metric using a label and an integer number of seconds
     * as the size of each interval.
     *
     * @param label           A String to identify this Metric.
     * @param intervalSeconds The number of seconds in each measurement interval.
     */
    public Metric(String label, int intervalSeconds) {
        this.label = label;
        startTime = System.currentTimeMillis();
        this.intervalSeconds = intervalSeconds;
        this.totalIntervals = 1;
        // Only the plain-text report uses this separator; XML always uses \n.
        lineSep = System.getProperty("line.separator");
    }

    /**
     * This leaves label, lineSep and the other fields at their defaults. A subclass using it must
     * set them itself, as Journal does.
     */
    public Metric() {
    }

    /**
     * <b>create()</b>:  Creates an ActiveInterval of the kind appropriate
     * for the subclass.
     *
     * @param intervalMillis milliseconds
     * @param startTime      ms since the epoch
     */
    abstract ActiveInterval create(long intervalMillis, long startTime);

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    public String getLabel() {
        return label;
    }

    public long getAgeMillis() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * For example, 2500 ms gives 2.5 seconds.
     */
    public float getAge() {
        return getAgeMillis() / 1000.0f;
    }

    public long getTotalIntervals() {
        return totalIntervals;
    }

    public abstract void add(int n);

    /**
     * add() simply calls add(1).
     */
    public void add() {
        add(1);
    }

    /**
     * toString() provides a plain text summary of a metric.  It starts
     * building the text and then calls additionalText() to finish the job.
     *
     * @return A String describing this metric.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(1000);

        sb.append("Summary of " + getLabel());
        sb.append(lineSep + "  " + new Date());
        sb.append(lineSep + "  Age: " + getAge() + " seconds");
        sb.append(additionalText());

        return sb.toString();
    }

    public String toXML() {
        StringBuffer sb = new StringBuffer(1000);  // initial capacity 1K

        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<metric class=\"");
        sb.append(getClass().getName());
        sb.append("\" version=\"");
        sb.append(getVersion());
        sb.append("\">\n");
        sb.append("  <label>");
        sb.append(getLabel());
        sb.append("</label>\n  ");
        sb.append(toXML(new Date()));
        sb.append("\n  <age units=\"seconds\">");
        sb.append(getAge());
        sb.append("</age>\n");
        // Subclass XML goes just before the closing tag, so it must consist of complete elements,
        // indented two spaces.
        sb.append(additionalXML());
        sb.append("</metric>\n");

        return sb.toString();
    }

    /*============================================================
     * toCSV()
     -----------------------------------------------------------*/
    public String toCSV() {
        // A line starts with label and age, for example "HittingEnter,12.5". Each subclass field
        // brings its own leading comma.
        StringBuffer sb = new StringBuffer(1000);

        sb.append(getLabel());
        sb.append(",");
        sb.append(getAge());
        sb.append(additionalCSV());

        return sb.toString();
    }

    /*============================================================
    Subclasses supply their own parts of the XML, CSV and text reports.
    ============================================================*/
    protected abstract StringBuffer additionalXML();

    protected abstract StringBuffer additionalCSV();

    protected abstract StringBuffer additionalText();

    protected StringBuffer toXML(Date timestamp) {
        StringBuffer xmlSnippet = new StringBuffer(30);

        xmlSnippet.append("<time>");
        xmlSnippet.append(timestamp.toString());
        xmlSnippet.append("</time>");

        return xmlSnippet;
    }

    /**
     * uptime() uses the wall clock to calculate the elapsed time.
     *
     * @return The time since this class was loaded in hours.
     */
    public static float uptime() {
        long ageInMillis = System.currentTimeMillis() - loadTimestamp;
        // 1000 * 60 * 60f is 3,600,000 ms per hour, so 5,400,000 ms gives 1.5 hours.
        return ageInMillis / (1000 * 60 * 60f);
    }

    /**
     * Some specialized subclasses may need to reset their accumulators
     * from time to time.  <i>reset()</i> changes the metrics age to zero.
     */
    public void reset() {
        // This only restarts the age; subclasses must clear their own accumulators.
        startTime = System.currentTimeMillis();
    }

    public static String getVersion() {
        return version;
    }

    public static void main(String argv[]) {
        System.out.println("\n\nMetrics: com.melvador.jquantify\n"
                + "Version: " + Metric.getVersion()
                + "\n\n");
    }
}
