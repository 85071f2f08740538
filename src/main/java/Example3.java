import com.melvador.jquantify.Metric;
import com.melvador.jquantify.SessionCounter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * <p/>
 * An example designed to show the overhead of delimiting sessions with
 * start() and stop() calls.
 * <p/>
 * A number of threads each repeatedly time a short sleep with two nested
 * SessionCounters obtained by label.  The difference between the mean
 * session times of the outer and the inner counter is reported as the
 * overhead per start/stop pair.
 * <br>
 * Syntax
 * java Example3 [iterations [threads [ms sleep [outfile]]]]
 */
public class Example3 {
    /**
     * Starts the worker threads, then polls both shared counters once a second until the inner
     * counter has recorded threads * iterations sessions.
     */
    public void run(int iterations, int threads,
                    int sleep,
                    PrintStream out) {
        System.out.println("Examle 3: MetricRepository, mutliple threads, overhead");
        System.out.println("Package version: " + Metric.getVersion());
        System.out.println("Critical section: " + sleep + " millisecond sleep");
        System.out.println("Running " + threads + " concurrent threads, each doing " + iterations + " iterations");
        System.out.println();

        // Spawn threads, all of which record their session times
        // in the same pair of SessionCounters
        for (int i = 0; i < threads; i++) {
            DemoThread t = new DemoThread(iterations, sleep);
            new Thread(t).start();
        }

        // These labels must match the ones used in DemoThread so that the counters read here are
        // the ones the threads record into.
        SessionCounter c1 = SessionCounter.getSessionCounter("Example 3 Inner Counter");
        SessionCounter c2 = SessionCounter.getSessionCounter("Example 3 Outer Counter");
        // The test comes after printing, so at least one pair of reports appears. With the
        // defaults the loop waits for 10 * 1000 = 10000 sessions.
        do {
            try {
                // Every second, produce some output
                Thread.sleep(1 * 1000);
            } catch (Exception ie) {
            }
            out.println(c1);
            out.println(c2);
        } while (c1.getCumulativeEvents() < (threads * iterations));

        // The outer session encloses the inner one plus one extra start() and stop() call, so the
        // difference of the means is the cost of a pair. For example, means of 1.12 and 1.10 ms
        // give 0.02 ms.
        float overhead = c2.getSessionTimeMean() - c1.getSessionTimeMean();
        System.out.println("\n\nOverhead per start/stop pair: " + overhead + " milliseconds\n");
    }

    class DemoThread implements Runnable {
        private int iterations;
        private int sleep;
        private SessionCounter innerCounter;
        private SessionCounter outerCounter;

        public DemoThread(int iterations, int sleep) {
            this.iterations = iterations;
            this.sleep = sleep;
            this.innerCounter = SessionCounter.getSessionCounter("Example 3 Inner Counter");
            this.outerCounter = SessionCounter.getSessionCounter("Example 3 Outer Counter");
        }

        public void run() {
            // Math.random() * 10 cast to long gives a 0 to 9 ms pause, which spreads the threads'
            // sessions out in time.
            for (int i = 0; i < iterations; i++) {
                try {
                    // simulate activity outside the timed section
                    Thread.sleep((long) (Math.random() * 10));
                } catch (Exception ie) {
                }
                // Outer starts before inner and stops after it, so each inner session lies wholly
                // inside an outer one. Swapping either pair would change what the difference
                // measures.
                outerCounter.start();          // start timing a session
                innerCounter.start();          // start timing a session

                // The timed work: sleep for the configured number of milliseconds.
                try {
                    Thread.sleep(sleep);
                } catch (Exception ie) {
                }

                innerCounter.stop();          // end timing a session
                outerCounter.stop();          // end timing a session
            }
        }
    }

    /**
     * Arguments are positional, and a non-numeric value keeps the default for that position only.
     * The defaults are 1000 iterations, 10 threads, a 1 ms sleep and output to System.out.
     */
    public static void main(String[] argv) {
        int iterations = 1000;
        if (argv.length >= 1) {
            try {
                iterations = Integer.parseInt(argv[0]);
            } catch (NumberFormatException nfe) {
                // keep the default
            }
        }
        int threads = 10;
        if (argv.length >= 2) {
            try {
                threads = Integer.parseInt(argv[1]);
            } catch (NumberFormatException nfe) {
                // keep the default
            }
        }
        int sleep = 1;
        if (argv.length >= 3) {
            try {
                sleep = Integer.parseInt(argv[2]);
            } catch (NumberFormatException nfe) {
                // keep the default
            }
        }
        PrintStream outputStream = System.out;
        if (argv.length >= 4) {
            try {
                outputStream = new PrintStream(new FileOutputStream(argv[3]));
            } catch (FileNotFoundException fe) {
                // If the file cannot be opened, output stays on System.out.
                System.out.println("Cannot open output file: " + argv[3] + fe);
            }
        }

        new Example3().run(iterations, threads,
                sleep,
                outputStream);
    }
}
