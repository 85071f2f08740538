package com.melvador.jquantify.demo;

import com.melvador.jquantify.Metric;
import com.melvador.jquantify.SessionCounter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Example3 gathers timing metrics for a critical section in a multiple
 * threaded environment and then computes the overhead associated with those
 * timing measurements.
 * <p/>
 * The following command line arguments are supported:
 * arg1 is an integer giving the number of iterations (default 1000)
 * arg2 is an integer giving the number of concurrent threads (default 10)
 * arg3 is an integer giving the number of milliseconds of sleep to
 * simulate the critical section duration (default 1)
 * arg4 is emited to the named file (default System.out)
 * <p/>
 * Example usage:
 * <p/>
 * Example3 2000 25 1 outfile
 * <p/>
 * runs 25 concurrent threads, each doing 2000 iterations, of a critical
 * section which sleeps 1ms, and writes the measurement data to outfile
 */

public class Example3 {
    public void run(int iterations, int threads, int sleep, PrintStream out) {
        System.out.println("Examle 3: MetricRepository, mutliple threads, overhead");
        System.out.println("Package version: " + Metric.getVersion());
        System.out.println("Critical section: " + sleep + " millisecond sleep");
        System.out.println("Running " + threads + " concurrent threads, each doing " + iterations + " iterations");
        System.out.println();

        DemoThread t;

        // Threads are started without keeping a reference, so run() cannot join them and instead
        // polls the shared counters below.
        for (int i = 0; i < threads; i++) {
            t = new DemoThread(iterations, sleep);
            new Thread(t).start();
        }

        // Both labels must match the ones used in DemoThread exactly, or these would be separate
        // counters and the loop below would never see their events.
        SessionCounter c1 = SessionCounter.getSessionCounter("Example 3 Inner Counter");
        SessionCounter c2 = SessionCounter.getSessionCounter("Example 3 Outer Counter");

        // Polls once a second until every thread has finished; with 10 threads of 1000 iterations
        // it stops once the inner counter reaches 10000.
        do {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            out.println(c1);
            out.println(c2);
        } while (c1.getCumulativeEvents() < threads * iterations);

        // The outer session brackets the inner start and stop calls, so the difference of the two
        // means is the cost of one start/stop pair.
        float overhead = c2.getSessionTimeMean() - c1.getSessionTimeMean();
        System.out.println("\n\nOverhead per start/stop pair: " + overhead + " milliseconds\n");
    }

    /**
     * Each DemoThread sleeps a while then enters the critical section
     * <i>iteration</i> times.  In each critical section it sleep for
     * <i>sleep</i> milliseconds.
     */
    class DemoThread implements Runnable {
        private int iterations, sleep;
        private SessionCounter innerCounter, outerCounter;

        public DemoThread(int iterations, int sleep) {
            super();
            this.iterations = iterations;
            this.sleep = sleep;
            // Every DemoThread gets the same counters by label, so all threads feed one inner and
            // one outer total.
            innerCounter = SessionCounter.getSessionCounter("Example 3 Inner Counter");  // brackets only
            outerCounter = SessionCounter.getSessionCounter("Example 3 Outer Counter");  // include call overhead
        }

        public void run() {
            for (int i = 0; i < iterations; i++) {
                try {
                    // The pause of 0 to 9 ms falls outside both sessions so it is not timed.
                    Thread.sleep((long) (10 * Math.random()));   // random pause between iterations
                } catch (Exception e) {
                }

                // Outer starts before inner and stops after it; reversing this order would make
                // the overhead figure negative.
                outerCounter.start();                            // loop metrics
                innerCounter.start();                            // critical section metrics

                try {
                    Thread.sleep(sleep);                         // emulate the critical section
                } catch (Exception e) {
                }

                innerCounter.stop();
                outerCounter.stop();
            }
        }
    }

    public static void main(String[] args) {
        int iterations = 1000;   // default number of iterations
        if (args.length >= 1) {
            try {
                // A non-numeric argument keeps the default instead of ending the program.
                iterations = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
            }
        }

        int threads = 10;     // default number of concurrent threads
        if (args.length >= 2) {
            try {
                threads = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
            }
        }

        int sleep = 1;      // default sleep time
        if (args.length >= 3) {
            try {
                sleep = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
            }
        }

        PrintStream outputStream = System.out;   // default is to emit measurement data to the terminal
        if (args.length >= 4) {
            try {
                // If the file cannot be opened the message is printed and output stays on
                // System.out.
                outputStream = new PrintStream(new FileOutputStream(args[3]));
            } catch (FileNotFoundException e) {
                System.out.println("Cannot open output file: " + args[3] + e);
            }
        }

        Example3 e3 = new Example3();
        e3.run(iterations, threads, sleep, outputStream);
    }
}
