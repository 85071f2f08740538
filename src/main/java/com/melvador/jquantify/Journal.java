package com.melvador.jquantify;

import com.melvador.jquantify.interval.ActiveInterval;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * A Journal wraps another metrics object, delegating its measurements
 * and reports to it, and registers itself as an observer of that metric.
 *
 */
public class Journal extends Metric implements Observer {
    protected int depth;
    protected Vector intervalVector;
    protected Metric theMetric;

    /**
     * Create a new Journal object for an existing metrics object.
     * intervals is the initial capacity of the interval vector.
     */
    public Journal(Metric target, int intervals) {
        // The no-arg Metric constructor sets nothing, so every field is copied here.
        // totalIntervals starts at 0, while labelled metrics start at 1.
        label = target.label + ", journalled";
        startTime = System.currentTimeMillis();
        intervalSeconds = target.intervalSeconds;
        lineSep = target.lineSep;
        totalIntervals = 0;

        theMetric = target;
        depth = intervals;
        // depth serves only as the Vector's initial capacity.
        intervalVector = new Vector(depth);

        // From here on, update() runs inside the target's notifyObservers(), for example each time
        // an EventCounter completes an interval.
        theMetric.addObserver(this);
    }

    public Metric getMetric() {
        return theMetric;
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    public String getLabel() {
        return label;
    }

    /**
     * This restarts both the target and the journal's own age.
     */
    public void reset() {
        theMetric.reset();
        startTime = System.currentTimeMillis();
    }

    ActiveInterval create(long intervalMillis,
                          long startTime) {
        return theMetric.create(intervalMillis, startTime);
    }

    public long getTotalIntervals() {
        return theMetric.getTotalIntervals();
    }

    /**
     * Measurements and report bodies go to the target, while the label and age printed are the
     * journal's own.
     */
    public void add(int n) {
        theMetric.add(n);
    }

    protected StringBuffer additionalXML() {
        return theMetric.additionalXML();
    }

    protected StringBuffer additionalCSV() {
        return theMetric.additionalCSV();
    }

    protected StringBuffer additionalText() {
        return theMetric.additionalText();
    }

    public void update(Observable metric, Object arg) {
        System.out.println("Journal.update() called");
    }
}
