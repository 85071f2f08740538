package com.melvador.jquantify.demo;

import com.melvador.jquantify.SessionCounter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Example 2 - A very simple example of how the SessionCounter class
 * can be used by pairing a begin metrics using start() with and end metrics
 * using stop().  This example "reads" input from the user, but
 * only executes start() and stop() in response.  The commands are:
 * >       start() - begin a timed session
 * <       stop()  - end a timed session
 * r       report  - display the gathered metrics
 * x       exit    - end the program
 */

public class Example2 {

    public static void main(String[] args) {
        SessionCounter counter = new SessionCounter("Sessions");
        System.out.println("Metrics Example 2: " + counter.getLabel() + "\nEnter > (begin a session), < (end a session), r (report), or x (exit)");

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

        try {
            while (true) {
                String response = input.readLine();
                // End of input terminates the loop.
                if (response == null)
                    break;

                // Only the first character is checked, so ">abc" still starts a session; unmatched
                // input is silently ignored.
                if (response.startsWith(">"))  // begin a session
                {
                    counter.start();
                } else if (response.startsWith("<"))  // end a session
                {
                    // A "<" without a prior ">" is passed to stop() as is; this loop does not pair
                    // the calls itself.
                    counter.stop();
                } else if (response.startsWith("r"))  // print a report
                {
                    System.out.println(counter);
                } else if (response.startsWith("x"))  // exit
                {
                    break;
                }
            }
        } catch (IOException e) {
            System.out.println("Caught " + e);
        }
    }
}
