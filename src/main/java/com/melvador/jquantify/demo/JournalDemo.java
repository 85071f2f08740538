/*
 * Wraps an EventCounter and a SessionCounter in a Journal each, passing 10 and 100 as the second
 * constructor argument. It records one event and one start/stop session, then prints each counter
 * and each journal as XML and through toString. The session for jb is driven by casting
 * jb.getMetric() back to SessionCounter.
 */
package com.melvador.jquantify.demo;

import com.melvador.jquantify.EventCounter;
import com.melvador.jquantify.Journal;
import com.melvador.jquantify.SessionCounter;

import java.io.PrintStream;

/**
 * The JournalDemo class demonstrates basic
 * use of the Journal class.
 */
public class JournalDemo {
    private int iterations, threads, sleep;
    private PrintStream out;

    public JournalDemo() {
    }

    public void run() {
        System.out.println("Demonstrating use of Journal");

        EventCounter e1 = new EventCounter("Event Counter 1");
        SessionCounter s1 = new SessionCounter("Session Counter 1");

        Journal ja = new Journal(e1, 10);

        Journal jb = new Journal(s1, 100);

        e1.add();
        System.out.println(e1.toXML());
        System.out.println(e1);
        // The event is added through the journal itself, while jb's session is started and stopped
        // on its wrapped metric.
        ja.add();
        System.out.println(ja.toXML());
        System.out.println(ja);

        s1.start();
        s1.stop();
        System.out.println(s1.toXML());
        System.out.println(s1);
        ((SessionCounter) jb.getMetric()).start();
        ((SessionCounter) jb.getMetric()).stop();
        System.out.println(jb.toXML());
        System.out.println(jb);
    }

    public static void main(String[] args) {
        JournalDemo theDemo = new JournalDemo();
        theDemo.run();
    }
}
