package com.melvador.jquantify.demo;

import com.melvador.jquantify.MetricRepository;
import com.melvador.jquantify.SessionCounter;

/**
 * This class gives an example of how the use of create versus discover
 * determines whether a put must be used to store a SessionCounter in
 * the MetricRepository.
 *
 */

public class Example4
{
    public Example4()
    {
    }

    public void run()
    {
        // This one was put into the repository in main, so the lookup should return it with its
        // recorded session.
        SessionCounter sc1 = SessionCounter.getSessionCounter("Pre-Created");
        // No counter with this label exists beforehand, so it is created by the lookup and has no
        // sessions.
        SessionCounter sc2 = SessionCounter.getSessionCounter("Created-on-demand");
        System.out.println(sc1.toXML());  // one with useful content
        System.out.println(sc2.toXML());  // would be 0 if default created
    }

    public static void main(String[] args)
    {
        // Create one that is full, then push into repository
        SessionCounter sc = new SessionCounter("Pre-Created");
        // start() comes before put(), and stop() after it, so the stored counter records the
        // completed session.
        sc.start();
        MetricRepository.put(sc);
        sc.stop();

        // Now retrieve from the repository
        Example4 example4 = new Example4();
        example4.run();
    }
}
