/*
 * Fetches the "VMUsage" and "Environment" metrics from MetricRepository by name and prints each
 * one's XML form through the Metric type, without casting.
 */
package com.melvador.jquantify.demo;

import com.melvador.jquantify.Metric;
import com.melvador.jquantify.MetricRepository;

public class Example6 {

    public static void main(String[] args) {
        Metric vm = MetricRepository.get("VMUsage");
        Metric en = MetricRepository.get("Environment");

        System.out.println(vm.toXML());
        System.out.println(en.toXML());
    }
}
