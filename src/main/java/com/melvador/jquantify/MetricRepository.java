/*
 * Lazily builds one label-keyed table of metrics, seeded with VMUsage and Environment metrics; the
 * static get and put both go through instance(), so first use creates it.
 */
package com.melvador.jquantify;

import java.util.Hashtable;

/**
 * A singleton registry of metrics, keyed by label.
 */
public class MetricRepository {
    private MetricRepository() {
        _repository = new Hashtable();
        this.putMetric(new VMUsage("VMUsage"));
        this.putMetric(new Environment("Environment"));
    }

    private static Hashtable _repository = null;
    private static MetricRepository _instance = null;

    public static MetricRepository instance() {
        if (_instance == null)
            _instance = new MetricRepository();
        return _instance;
    }

    public Metric getMetric(String name) {
        // Returns null for an unknown label, and getEventCounter then creates one.
        return (Metric) _repository.get(name);
    }

    public void putMetric(Metric metric) {
        // A repeated label replaces the stored metric.
        _repository.put(metric.getLabel(), metric);
    }

    public static Metric get(String name) {
        return instance().getMetric(name);
    }

    public static void put(Metric metric) {
        instance().putMetric(metric);
    }
}
