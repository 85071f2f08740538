package com.melvador.jquantify.demo;

import com.melvador.jquantify.EventCounter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

// A very simple example of how to use the EventCounter class
// This example "reads" lines of input from the user, but
// only counts the number of times the Enter key was hit.

public class Example1 {

    /**
     * Each line read counts as one event, whatever was typed, including the "r" and "x" commands
     * themselves.
     */
    public static void main(String[] args) {
        EventCounter counter = new EventCounter("HittingEnter");

        System.out.println("Metrics Example 1: " + counter.getLabel() + "\nEnter r (report), or x (exit), or anything else just to count");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

        try {
            while (true) {
                String response = input.readLine();
                // End of input terminates the loop.
                if (response == null)
                    break;
                // Counting happens before the command check, so the final "x" is also counted.
                counter.add();
                if (response.startsWith("r"))  // print a report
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
