package com.melvador.jquantify;

import com.melvador.jquantify.interval.ActiveInterval;
import com.melvador.jquantify.interval.EventCounterInterval;

/**
 * A simple Metric subclass that reports how the running JVM is used: its
 * memory and the uptime of this package.  The values are read when each
 * report is made.
 */
public class VMUsage extends Metric {

    public VMUsage(String label) {
        super(label);
    }

    /**
     * This supplies the interval type that Metric requires; VMUsage's own code never calls it.
     */
    @Override
    ActiveInterval create(long duration, long startTime) {
        return new EventCounterInterval(duration, startTime);
    }

    /**
     * VMUsage counts nothing, so n is accepted and discarded.
     */
    public void add(int n) {
        // this does nothing
    }

    /**
     * Runtime is read on every call, so the text, XML and CSV of one report may show different
     * values.
     */
    protected StringBuffer additionalText() {
        Runtime runtime = Runtime.getRuntime();
        // 1000 is only the starting capacity; the buffer grows as needed.
        StringBuffer sb = new StringBuffer(1000);

        // The text begins and ends with lineSep.
        sb.append(lineSep + "  Memory (bytes)");
        sb.append(lineSep + "    Free:                        " + runtime.freeMemory());
        sb.append(lineSep + "    Total:                       " + runtime.totalMemory());
        sb.append(lineSep + "    Max:                         " + runtime.maxMemory());
        // The label gives hours as the unit of uptime().
        sb.append(lineSep + "  Uptime: " + uptime() + " hours" + lineSep);

        return sb;
    }

    protected StringBuffer additionalXML() {
        Runtime runtime = Runtime.getRuntime();
        StringBuffer sb = new StringBuffer(1000);

        sb.append("  <memory units=\"bytes\">\n");
        sb.append("    <free>" + runtime.freeMemory() + "</free>\n");
        sb.append("    <total>" + runtime.totalMemory() + "</total>\n");
        sb.append("    <max>" + runtime.maxMemory() + "</max>\n");
        sb.append("  </memory>\n");
        sb.append("  <uptime units=\"hours\">" + uptime() + "</uptime>\n");

        return sb;
    }

    /**
     * Fields are written in the order free, total and max memory, then uptime, each preceded by a
     * comma.
     */
    protected StringBuffer additionalCSV() {
        Runtime runtime = Runtime.getRuntime();
        StringBuffer sb = new StringBuffer(1000);

        // Each field is led by a comma, so the four follow the label's field.
        sb.append("," + runtime.freeMemory());
        sb.append("," + runtime.totalMemory());
        sb.append("," + runtime.maxMemory());
        sb.append("," + uptime());

        return sb;
    }
}
