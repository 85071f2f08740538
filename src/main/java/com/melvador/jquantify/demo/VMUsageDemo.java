/*
 * Looks up the metric registered under "VMUsage" in MetricRepository and prints its XML form. main
 * only constructs the demo and runs it.
 */
package com.melvador.jquantify.demo;

import com.melvador.jquantify.MetricRepository;
import com.melvador.jquantify.VMUsage;

import java.io.PrintStream;

/**
 * The VMUsageDemo class demonstrates basic
 * use of the VMUsage class.
 */
public class VMUsageDemo {
    private int iterations, threads, sleep;
    private PrintStream out;

    public VMUsageDemo() {
    }

    public void run() {
        System.out.println("Demonstrating use of VMUsage");

        // The cast throws ClassCastException if another Metric type is stored under this name.
        VMUsage vm = (VMUsage) MetricRepository.get("VMUsage");

        System.out.println(vm.toXML());
    }

    public static void main(String[] args) {
        VMUsageDemo theDemo = new VMUsageDemo();
        theDemo.run();
    }
}
