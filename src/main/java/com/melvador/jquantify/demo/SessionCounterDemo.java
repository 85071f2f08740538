package com.melvador.jquantify.demo;

import com.melvador.jquantify.Metric;
import com.melvador.jquantify.SessionCounter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * SessionCounterDemo gathers timing metrics for a critical section in
 * a multiple threaded environment
 * <P>
 * The following command line arguments are supported<br>
 * arg1 is an integer giving the number of iterations (default 10)<br>
 * arg2 is an integer giving the number of concurrent threads (default 100)<br>
 * arg3 is an integer giving the number of milliseconds of sleep to
 * simulate the critical section duration (default 1)<br>
 * arg4 is emited to the named file (default System.out)<br>
 * <P>
 * Example usage:<br>
 * <code>
 * SessionCounterDemo 2000 25 1 outfile
 * </code>
 * runs 25 concurrent threads, each doing 2000 iterations, of a critical
 * section which sleeps 1ms, and writes the measurement data to outfile<br>
 */

public class SessionCounterDemo {
    private int iterations, threads, sleep;
    private PrintStream out;

    public SessionCounterDemo(int iterations, int threads, int sleep, PrintStream out) {
        super();
        this.iterations = iterations;
        this.threads = threads;
        this.sleep = sleep;
        this.out = out;
    }

    public void run() {
        System.out.println("Using SessionCounter to measure entry/exit of critical sections");
        System.out.println("Package version: " + Metric.getVersion());
        System.out.println("Critical section: " + sleep + " millisecond sleep");
        System.out.println("Running " + threads + " concurrent threads, each doing " + iterations + " iterations");
        System.out.println();

        DemoThread t;

        SessionCounter sharedSessionCounter;

        sharedSessionCounter = new SessionCounter("SharedSessionCounter");

        int i;
        for (i = 0; i < threads; i++) {
            t = new DemoThread(i, sharedSessionCounter, iterations, sleep);
            new Thread(t).start();
        }

        // Polling stops after 60 seconds even if the threads are still working.
        int seconds = 60;
        for (i = 0; i < seconds; i++) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            out.println(sharedSessionCounter);
            // Each session begun counts one event, so polling ends once every thread's last session
            // has begun.
            if (sharedSessionCounter.getCumulativeEvents() >= threads * iterations) {
                break;
            }
        }
    }

    /**
     * This is the method which represents the critical section to be
     * measured.  In this case, it simply delays for <i>sleep</i> milliseconds.
     */
    public void work(int sleep, SessionCounter counter) {
        counter.start();

        try {
            Thread.sleep(sleep);
        } catch (Exception e) {
        }

        counter.stop();
    }

    /**
     * This method enables comparisons of direct call and instrumented wrapper
     */
    public void workWrapper(int sleep, SessionCounter counter) {
        // The extra call level gives the timing a direct-versus-wrapped difference to compare.
        work(sleep, counter);
    }

    /**
     * Each DemoThread sleeps a while then enters the critical section
     * <i>iteration</i> times.  In each critical section it sleep for
     * <i>sleep</i> milliseconds.
     */
    class DemoThread implements Runnable {
        private int iterations, sleep, n;

        private SessionCounter counter;

        /**
         * The argument n is accepted but not stored.
         */
        public DemoThread(int n, SessionCounter counter, int iterations, int sleep) {
            super();

            this.counter = counter;
            this.iterations = iterations;
            this.sleep = sleep;
        }

        public void run() {
            for (int i = 0; i < iterations; i++) {
                // The pause ranges from 0 up to just under 2 * sleep ms, so a 1 ms critical
                // section gives pauses of 0 or 1 ms.
                long randomTime = (long) (2.0 * sleep * Math.random());
                try {
                    Thread.sleep(randomTime);   // random pause between calls
                } catch (Exception e) {
                }

                workWrapper(sleep, counter);
            }
        }
    }

    public static void main(String[] args) {
        int iterations = 10;   // default number of iterations
        if (args.length >= 1) {
            try {
                iterations = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
            }
        }

        int threads = 100;     // default number of concurrent threads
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

        // If the file cannot be opened below, the data still goes to the terminal.
        PrintStream outputStream = System.out;   // default is to emit measurement data to the terminal
        if (args.length >= 4) {
            try {
                outputStream = new PrintStream(new FileOutputStream(args[3]));
            } catch (FileNotFoundException e) {
                System.out.println("Cannot open output file: " + args[3] + e);
            }
        }

        SessionCounterDemo theDemo = new SessionCounterDemo(iterations, threads, sleep, outputStream);
        theDemo.run();
    }
}
