/*
 * run() exercises EventCounter and SessionCounter in four parts, in order. Part 1 adds events in a
 * single-threaded loop, and Part 2 has several Part2 threads adding to one shared EventCounter.
 * Part 3 checks concurrency values in a single-threaded add/remove loop, and Part 4 has several
 * Part4 threads adding and removing sessions on one shared SessionCounter. Each threaded part
 * polls once a second until the cumulative event count reaches threads times iterationsB, then
 * prints the counter. Part 4's counter is then serialized to x.ser and read back to print its XML.
 */
package com.melvador.jquantify.demo;

import com.melvador.jquantify.EventCounter;
import com.melvador.jquantify.SessionCounter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * MetricsDemo contains a set of basic unit tests for the metrics classes.
 */

public class MetricsDemo {
    /**
     * iterationsA sizes the single-threaded parts 1 and 3, and iterationsB is the per-thread count
     * in parts 2 and 4. sleep is the pause in milliseconds before each threaded operation.
     */
    private int iterationsA, iterationsB, threads, sleep;

    public MetricsDemo(int iterationsA, int iterationsB, int threads, int sleep) {
        super();
        this.iterationsA = iterationsA;
        this.iterationsB = iterationsB;
        this.threads = threads;
        this.sleep = sleep;
    }

    public void run() {
        // Only the Part 3 checks set this flag; the threaded parts and the serialization step
        // never do.
        boolean failure = false;
        System.out.println("\n\nPart 1: Tight loop adding 1 event per iteration\nRunning for " + iterationsA + " iterations\n\n");

        EventCounter sharedCounter;
        SessionCounter sharedSessionCounter;

        EventCounter counter = new EventCounter("Iterations");

        for (int i = 0; i < iterationsA; i++) {
            counter.add();
        }

        System.out.println(counter);
        System.out.println("\n\nPart 2: Event adding from multiple threads\nRunning " + threads + " threads, each with " + iterationsB + " iterations and " + sleep + " milliseconds interarrival time\n\n");

        sharedCounter = new EventCounter("SharedCounter");

        for (int i = 0; i < threads; i++) {
            new Thread(new Part2(sharedCounter, iterationsB, sleep)).start();
        }

        // Polling is capped at ten one-second sleeps, so printing moves on after about ten seconds
        // even if the worker threads are still adding. The defaults are 1 thread × 100 iterations
        // × 10 ms, roughly one second of work.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            System.out.println(sharedCounter);
            // The target is an int product; with the defaults it is 1 × 100 = 100 events.
            if (sharedCounter.getCumulativeEvents() >= threads * iterationsB) {
                break;
            }
        }

        System.out.println(sharedCounter);

        System.out.println("\n\nPart 3: Tight loop adding/removing 1 session per iteration\nRunning for " + iterationsA + " iterations\n\n");

        SessionCounter sessions = new SessionCounter("Sessions");
        // Adding and removing 10 at once raises peak concurrency to 10 and returns current
        // concurrency to 0. The loop below only ever reaches 1, so the peak should stay 10.
        sessions.add(10);
        sessions.remove(10);

        long c;

        // Each iteration expects concurrency 0 before add(1), 1 after it, and a peak of still 10
        // after remove(1). The first mismatch prints, sets failure and ends the loop.
        for (int i = 0; i < iterationsA; i++) {
            c = sessions.getConcurrency();
            if (c != 0) {
                System.out.println("***Failure: SessionCounter.getConcurrency() returned " + c + ", not 0");
                failure = true;
                break;
            }
            sessions.add(1);
            c = sessions.getConcurrency();
            if (c != 1) {
                System.out.println("***Failure: SessionCounter.getConcurrency() returned " + c + ", not 1");
                failure = true;
                break;
            }
            sessions.remove(1);
            c = sessions.getPeakConcurrency();
            if (c != 10) {
                System.out.println("***Failure: SessionCounter.getPeakConcurrency() returned " + c + ", not 10");
                failure = true;
                break;
            }
        }

        System.out.println(sessions);

        System.out.println("\n\nPart 4: Session add/remove from multiple threads\nRunning " + threads + " threads with " + iterationsB + " iterations and " + sleep + " milliseconds interarrival time\n\n");

        sharedSessionCounter = new SessionCounter("SharedSessionCounter");

        for (int i = 0; i < threads; i++) {
            new Thread(new Part4(sharedSessionCounter, iterationsB, sleep)).start();
        }

        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            System.out.println(sharedSessionCounter);
            if (sharedSessionCounter.getCumulativeEvents() >= threads * iterationsB) {
                break;
            }
        }

        System.out.println(sharedSessionCounter);

        try {
            // x.ser is created or overwritten in the working directory on every run.
            FileOutputStream fstream = new FileOutputStream("x.ser");
            ObjectOutputStream ostream = new ObjectOutputStream(fstream);
            // If SessionCounter were not Serializable, writeObject would throw
            // NotSerializableException, which reaches the IOException handler below.
            ostream.writeObject(sharedSessionCounter);
            ostream.flush();
            fstream.close();

            FileInputStream istream = new FileInputStream("x.ser");
            ObjectInputStream oistream = new ObjectInputStream(istream);
            // readObject builds a new instance, so its XML shows only the state that survived the
            // round trip.
            SessionCounter s = (SessionCounter) oistream.readObject();
            istream.close();
            System.out.println(s.toXML());
        } catch (FileNotFoundException e) {
            System.out.println("Cannot open file: " + e);
        } catch (IOException e) {
            System.out.println("Caught: " + e);
        } catch (ClassNotFoundException e) {
            System.out.println("Class not found: " + e);
        }

        // The report is printed only after every part has run, since a Part 3 failure does not
        // stop the later parts.
        if (failure) {
            System.out.println("***One or more failures noted");
        }

    }

    /**
     * Part 2 increments an EventCounter
     */
    class Part2 implements Runnable {
        private int iterations, sleep;

        /**
         * The same counter instance is shared by every Part2 thread that run() starts.
         */
        EventCounter counter;

        public Part2(EventCounter counter, int iterations, int sleep) {
            super();
            this.counter = counter;
            this.iterations = iterations;
            this.sleep = sleep;
        }

        public void run() {
            for (int i = 0; i < iterations; i++) {
                // A sleep of zero or less skips the pause, so threads add as fast as they can.
                if (sleep > 0) {
                    try {
                        Thread.sleep(sleep);
                    } catch (Exception e) {
                    }
                }
                counter.add();
            }
        }
    }

    /**
     * Part 4 increments and decrements a SessionCounter
     */
    class Part4 implements Runnable {
        private int iterations, sleep;

        /**
         * The same SessionCounter is shared by every Part4 thread, so concurrency rises when their
         * add/remove pairs overlap.
         */
        SessionCounter counter;

        public Part4(SessionCounter counter, int iterations, int sleep) {
            super();
            this.counter = counter;
            this.iterations = iterations;
            this.sleep = sleep;
        }

        public void run() {
            for (int i = 0; i < iterations; i++) {
                if (sleep > 0) {
                    try {
                        Thread.sleep(sleep);
                    } catch (Exception e) {
                    }
                }
                // Each iteration opens and closes one session with the no-argument add and remove.
                counter.add();
                counter.remove();
            }
        }
    }

    /**
     * Arguments are read by position; a value that fails to parse silently keeps its default. The
     * defaults are 10, 100, 1 and 10.
     */
    public static void main(String[] args) {
        int iterationsA = 10;
        if (args.length >= 1) {
            try {
                iterationsA = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
            }
        }

        int iterationsB = 100;
        if (args.length >= 2) {
            try {
                iterationsB = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
            }
        }

        int threads = 1;
        if (args.length >= 3) {
            try {
                threads = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
            }
        }

        int sleep = 10;
        if (args.length >= 4) {
            try {
                sleep = Integer.parseInt(args[3]);
            } catch (NumberFormatException e) {
            }
        }

        MetricsDemo theDemo = new MetricsDemo(iterationsA, iterationsB, threads, sleep);
        theDemo.run();
    }

}
