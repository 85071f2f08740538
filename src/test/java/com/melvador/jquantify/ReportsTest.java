/*
 * Builds one event counter, one session counter and a journal over the session counter, counts a
 * little into each, and adds the VMUsage and Environment metrics taken from the repository. Each
 * metric's XML must parse with a label element equal to its label, its CSV must have a set number
 * of fields, and its text summary must start with its label and not end in "null".
 */
package com.melvador.jquantify;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReportsTest {

    @Test
    public void everyMetricReportsAsTextXmlAndCsv() throws Exception {
        EventCounter events = new EventCounter("events");
        SessionCounter sessions = new SessionCounter("sessions");
        Journal journal = new Journal(sessions, 10);
        events.add(2);
        sessions.start();
        journal.add();

        Metric[] metrics = {events, sessions, journal,
                MetricRepository.get("VMUsage"), MetricRepository.get("Environment")};
        // The fields after the label, which may itself hold a comma.
        int[] csvFields = {6, 9, 9, 5, 7};
        DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        for (int i = 0; i < metrics.length; i++) {
            Metric metric = metrics[i];
            String label = metric.getLabel();
            Document xml = parser.parse(new InputSource(new StringReader(metric.toXML())));
            assertEquals(label, xml.getElementsByTagName("label").item(0).getTextContent());
            // Skipping the label and the comma after it leaves only the fields; the session
            // counter's 9 is the event counter's 6 plus the three fields SessionCounter appends.
            assertEquals(label, csvFields[i], metric.toCSV().substring(label.length() + 1).split(",").length);
            assertTrue(label, metric.toString().startsWith("Summary of " + label));
            assertFalse(label, metric.toString().endsWith("null"));
        }
        assertEquals("sessions, journalled", journal.getLabel());
        assertTrue(journal.toString().contains("Count: 2"));
    }
}
