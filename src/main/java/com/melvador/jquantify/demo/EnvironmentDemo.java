/*
 * Looks up the metric registered under "Environment" in MetricRepository and prints its XML form.
 * main only builds the demo and calls run.
 */
package com.melvador.jquantify.demo;

import com.melvador.jquantify.Environment;
import com.melvador.jquantify.MetricRepository;

/**
 * The EnvironmentDemo class demonstrates basic
 * use of the Environment class.
 */
public class EnvironmentDemo
{
    public EnvironmentDemo()
    {
    }

    public void run()
    {
        System.out.println("Demonstrating use of Environment");

        // The cast throws ClassCastException if the repository hands back a different Metric type
        // under this name.
        Environment e1 = (Environment) MetricRepository.get("Environment");

        System.out.println(e1.toXML());
    }

    public static void main(String[] args)
    {
        EnvironmentDemo theDemo = new EnvironmentDemo();
        theDemo.run();
    }
}
