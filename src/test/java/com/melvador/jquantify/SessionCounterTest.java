/*
 * Checks SessionCounter against its rules: concurrency stops at zero, the peak keeps the most ever
 * open, left-open sessions stay out of the mean, reset keeps open sessions, the repository finds
 * or creates counters, and serialisation carries state over. Each test uses its own counter and
 * label.
 */
package com.melvador.jquantify;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SessionCounterTest {

    @Test
    public void concurrencyNeverGoesBelowZero() {
        SessionCounter counter = new SessionCounter("below zero");
        // With nothing open, remove's loop ends on the empty stack at once, so both calls change
        // nothing and the concurrency stays 0 instead of going negative.
        counter.stop();
        counter.remove(3);
        assertEquals(0, counter.getConcurrency());

        counter.start();
        assertEquals(1, counter.getConcurrency());
        // The one open session has not completed, so the mean still takes the no-completions
        // branch and gives 0.
        assertEquals(0.0f, counter.getSessionTimeMean(), 0);
    }

    @Test
    public void peakConcurrencyIsTheMostOpenAtOnce() {
        SessionCounter counter = new SessionCounter("peak");
        counter.add(10);
        counter.remove(10);
        for (int i = 0; i < 3; i++) {
            counter.add();
            counter.remove();
        }
        assertEquals(0, counter.getConcurrency());
        // The later pairs reach only 1 open, so the peak of 10 stays; only adds count events, so
        // the total is 10 + 3 = 13.
        assertEquals(10, counter.getPeakConcurrency());
        assertEquals(13, counter.getCumulativeEvents());
    }

    @Test
    public void aSessionLeftOpenDoesNotInflateTheMean() throws Exception {
        SessionCounter counter = new SessionCounter("left open");
        counter.start();                  // never stopped
        Thread.sleep(1000);
        counter.start();
        counter.start();
        Thread.sleep(100);
        counter.stop();
        counter.stop();

        assertEquals(1, counter.getConcurrency());
        float mean = counter.getSessionTimeMean();
        assertTrue("mean " + mean, mean >= 50 && mean < 500);
    }

    @Test
    public void resetClearsTotalsButKeepsOpenSessions() {
        SessionCounter counter = new SessionCounter("reset");
        counter.add(3);
        counter.remove(2);
        counter.reset();

        assertEquals(0, counter.getCumulativeEvents());
        assertEquals(0.0f, counter.getSessionTimeMean(), 0);
        assertEquals(1, counter.getConcurrency());
        // Reset restarts the peak at the one session still open, not at 0.
        assertEquals(1, counter.getPeakConcurrency());
    }

    @Test
    public void repositoryFindsAPutCounterAndCreatesAMissingOne() {
        SessionCounter put = new SessionCounter("put first");
        MetricRepository.put(put);
        assertSame(put, SessionCounter.getSessionCounter("put first"));

        SessionCounter created = SessionCounter.getSessionCounter("created on demand");
        assertEquals(0, created.getCumulativeEvents());
        assertSame(created, MetricRepository.get("created on demand"));
    }

    @Test
    public void serialisationKeepsCountsAndOpenSessions() throws Exception {
        SessionCounter counter = new SessionCounter("serialised");
        counter.add(3);
        counter.remove(2);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The round trip must keep the open-session stack: the copy's stop ends the one open
        // session, bringing concurrency to 0.
        new ObjectOutputStream(bytes).writeObject(counter);
        SessionCounter copy = (SessionCounter) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals(3, copy.getCumulativeEvents());
        assertEquals(3, copy.getPeakConcurrency());
        assertEquals(counter.getSessionTimeMean(), copy.getSessionTimeMean(), 0);
        copy.stop();
        assertEquals(0, copy.getConcurrency());
        copy.add();
        assertEquals(4, copy.getCumulativeEvents());
        assertTrue(copy.toXML().contains("<label>serialised</label>"));
    }
}
