/*
 * Runs each demo program's main through reflection with standard input replaced by given text and
 * standard output captured, then checks what was printed or written to files in a temporary
 * folder. Several examples are looked up both by a bare class name and by the qualified name in
 * the demo package, and both must behave alike. The run and read helpers are shared by every test.
 */
package com.melvador.jquantify.demo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs each program's main as the README starts it, with the input given, and reads what it
 * prints.
 */
public class ProgramsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Standard input and output are swapped and put back in a finally block, so a main that throws
     * does not leave later tests on the fake streams. The cast to Object passes args as main's one
     * array argument instead of spreading it as varargs.
     */
    private static String run(String program, String input, String... args) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            Class.forName(program).getMethod("main", String[].class).invoke(null, (Object) args);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }

    /**
     * Bytes are decoded with the platform's default charset, the same one run uses to encode its
     * input.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void metricPrintsTheVersion() throws Exception {
        assertTrue(run("com.melvador.jquantify.Metric", "").contains("Version: 3.3.0"));
    }

    @Test
    public void example1CountsLinesAndReports() throws Exception {
        for (String program : new String[]{"Example1", "com.melvador.jquantify.demo.Example1"}) {
            // The expected count matches the lines before "x": a, b and r give 3, and the line
            // after "x" must not be counted.
            String out = run(program, "a\nb\nr\nx\nnot read\n");
            assertTrue(program, out.contains("Summary of HittingEnter"));
            assertTrue(program, out.contains("Count: 3"));
        }
    }

    @Test
    public void example2TimesNestedSessions() throws Exception {
        for (String program : new String[]{"Example2", "com.melvador.jquantify.demo.Example2"}) {
            // The expected values fit ">" starting a session and "<" ending one: the leading "<"
            // finds none open, the two ">" give a count and peak of 2, and the later "<" lines
            // bring concurrency back to 0.
            String out = run(program, "<\n>\n>\n<\n<\n<\nr\nx\n");
            assertTrue(program, out.contains("Count: 2"));
            // (?s) lets "." match across line breaks, and \s+ spans the separator between the
            // Concurrency and Peak lines of the summary.
            assertTrue(program, out.matches("(?s).*Concurrency: +0\\s+Peak: +2\\s.*"));
        }
    }

    @Test
    public void demosEndAtTheEndOfInput() throws Exception {
        // Neither input has an "x" line, so each program must return when its input runs out; the
        // counts again equal the lines read.
        assertTrue(run("com.melvador.jquantify.demo.Example1", "a\nr\n").contains("Count: 2"));
        assertTrue(run("com.melvador.jquantify.demo.Example2", ">\nr\n").contains("Count: 1"));
    }

    @Test
    public void example3ReportsToTheOutfileAndTheOverhead() throws Exception {
        for (String program : new String[]{"Example3", "com.melvador.jquantify.demo.Example3"}) {
            File outfile = folder.newFile();
            // The overhead goes to standard output while both counters' summaries go to the file
            // named by the last argument.
            String out = run(program, "", "5", "2", "1", outfile.getPath());
            assertTrue(program, out.contains("Overhead per start/stop pair: "));
            String reports = read(outfile);
            assertTrue(program, reports.contains("Summary of Example 3 Inner Counter"));
            assertTrue(program, reports.contains("Summary of Example 3 Outer Counter"));
        }
    }

    @Test
    public void example4FindsThePutCounterAndCreatesANewOne() throws Exception {
        for (String program : new String[]{"Example4", "com.melvador.jquantify.demo.Example4"}) {
            // Splitting on the created counter's label gives two parts only if that label appears
            // exactly once; the part before it must hold the pre-created counter with one count,
            // the part after the new counter with none.
            String[] out = run(program, "").split("<label>Created-on-demand</label>");
            assertEquals(program, 2, out.length);
            assertTrue(program, out[0].contains("<label>Pre-Created</label>"));
            assertTrue(program, out[0].contains("<count>1</count>"));
            assertTrue(program, out[1].contains("<count>0</count>"));
        }
    }

    @Test
    public void repositoryMetricsPrintAsXml() throws Exception {
        for (String program : new String[]{"Example6", "com.melvador.jquantify.demo.Example6",
                "com.melvador.jquantify.demo.VMUsageDemo"}) {
            assertTrue(program, run(program, "").contains("<label>VMUsage</label>\n"));
        }
        for (String program : new String[]{"Example6", "com.melvador.jquantify.demo.Example6",
                "com.melvador.jquantify.demo.EnvironmentDemo"}) {
            assertTrue(program, run(program, "").contains("<label>Environment</label>\n"));
        }
    }

    @Test
    public void journalDemoReportsUnderTheJournalsLabels() throws Exception {
        String out = run("com.melvador.jquantify.demo.JournalDemo", "");
        assertTrue(out.contains("Summary of Event Counter 1, journalled"));
        assertTrue(out.contains("<label>Session Counter 1, journalled</label>"));
    }

    @Test
    public void metricsDemoPassesItsChecksAndReadsBackTheCounter() throws Exception {
        // Only the text from the last XML declaration on is searched, so the count of 40 must come
        // from the counter read back, not from an earlier report.
        String out = run("com.melvador.jquantify.demo.MetricsDemo", "", "100", "20", "2", "1");
        assertFalse(out.contains("***Failure"));
        String readBack = out.substring(out.lastIndexOf("<?xml"));
        assertTrue(readBack.contains("<label>SharedSessionCounter</label>"));
        assertTrue(readBack.contains("<count>40</count>"));
    }

    @Test
    public void sessionCounterDemoReportsToTheOutfile() throws Exception {
        File outfile = folder.newFile();
        run("com.melvador.jquantify.demo.SessionCounterDemo", "", "5", "3", "1", outfile.getPath());
        String reports = read(outfile);
        assertTrue(reports.contains("Summary of SharedSessionCounter"));
        // The count of 15 must come before a concurrency of 0 in the same file, so every session
        // begun has also ended.
        assertTrue(reports.matches("(?s).*Count: 15\\s.*Concurrency: +0\\s.*"));
    }

    @Test
    public void instrumentJspWrapsPagesAndKeepsBackups() throws Exception {
        // The second page has no line break at all, so it tests a page held on one line; both
        // pages are rewritten in place and backed up.
        File page = new File(folder.getRoot(), "page.jsp");
        File oneLine = new File(folder.getRoot(), "one.jsp");
        // The originals use "\n" while the instrumented lines are expected to end with the
        // platform separator, so the expected text is built from this property.
        String lineSep = System.getProperty("line.separator");
        String[] contents = {"<html>\n<body>Hello</body>\n</html>\n",
                "<html><body>A one-line page, longer than the import prefix</body></html>"};
        File[] pages = {page, oneLine};
        for (int i = 0; i < pages.length; i++) {
            Files.write(pages[i].toPath(), contents[i].getBytes());
        }

        // A single empty line is supplied on standard input, and both pages are passed in one run.
        run("com.melvador.jquantify.demo.InstrumentJSP", "\n", page.getPath(), oneLine.getPath());

        for (int i = 0; i < pages.length; i++) {
            String content = contents[i];
            // Each page's counter label is expected to be its path with ".jsp" removed.
            String label = pages[i].getPath().replace(".jsp", "");
            // The backup must hold the original bytes unchanged.
            assertEquals(content, read(new File(pages[i].getPath() + ".backup")));
            String instrumented = read(pages[i]);
            assertTrue(instrumented.startsWith("<%@ page import=\"com.melvador.jquantify.*\" %>" + lineSep));
            assertTrue(instrumented.contains("SessionCounter.getSessionCounter(\"" + label + "\"); pageMetric.start(); %>"
                    + lineSep + lineSep + content));
            // The whole original content must sit between the start scriptlet and the stop
            // scriptlet, with a separator added after the content.
            assertTrue(instrumented.endsWith(content + lineSep + "<% pageMetric.stop(); %>" + lineSep));
        }
    }
}
