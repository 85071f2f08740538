package com.melvador.jquantify;

import com.melvador.jquantify.interval.Interval;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Interval roll-over. Each test waits into the middle of an interval, so a late wake-up of up to
 * half an interval still gives the same counts.
 */
public class EventCounterTest {

    /**
     * The sleep is clamped at 0 because Thread.sleep throws on a negative time.
     */
    private static void sleepUntilAge(EventCounter counter, long millis) throws InterruptedException {
        Thread.sleep(Math.max(0, millis - counter.getAgeMillis()));
    }

    @Test
    public void oneIntervalRollsOverAndSetsThePeak() throws Exception {
        EventCounter counter = new EventCounter("one interval");
        counter.add(3);
        sleepUntilAge(counter, 1500);
        counter.add();

        // At age 1500 ms with 1000 ms intervals the second add falls in the second interval.
        assertEquals(2, counter.getTotalIntervals());
        assertEquals(1, counter.getCurrentInterval().getEvents());
        assertEquals(4, counter.getCumulativeEvents());
        assertEquals(3, counter.getPeakEvents());
        // 3 events in 1000 ms give 3.0 per second.
        assertEquals(3.0f, counter.getPeakEventsInterval().getEventRatePerSecond(), 0);
        assertEquals(counter.startTime, counter.getPeakEventsInterval().getStartTime());
    }

    @Test
    public void severalIntervalsRollOverAtOnce() throws Exception {
        EventCounter counter = new EventCounter("several intervals");
        counter.add(3);
        sleepUntilAge(counter, 3500);
        counter.add();

        // At 3500 ms three whole intervals have passed, so the fourth, starting at 3000, is
        // current.
        assertEquals(4, counter.getTotalIntervals());
        Interval current = counter.getCurrentInterval();
        assertEquals(1, current.getEvents());
        assertEquals(counter.startTime + 3000, current.getStartTime());
        assertEquals(4, counter.getCumulativeEvents());
        // The interval that held the events is offered to the peak before it is moved.
        assertEquals(3, counter.getPeakEvents());
        assertEquals(counter.startTime, counter.getPeakEventsInterval().getStartTime());
    }

    @Test
    public void longIntervalsDoNotOverflow() {
        // The second argument times 1000 is the duration in ms; 3,000,000,000 exceeds
        // Integer.MAX_VALUE, so int arithmetic would wrap.
        EventCounter counter = new EventCounter("long intervals", 3000000);
        assertEquals(3000000000L, counter.getCurrentInterval().getDuration());
        // reset() must keep the long duration too.
        counter.reset();
        assertEquals(3000000000L, counter.getCurrentInterval().getDuration());
    }
}
