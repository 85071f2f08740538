/*
 * Rewrites each JSP file named on the command line so that a SessionCounter times the page. main
 * lists the files, waits for one byte of standard input, then calls instrument once per file.
 * instrument checks the file and skips it if its first line is already the import directive. It
 * then copies the file character by character into <name>.backup, reads the backup back, and
 * rewrites the original: the import and a start() scriptlet go before the content and a stop()
 * scriptlet after it. Any problem prints a line starting with *** and abandons that file.
 */
package com.melvador.jquantify.demo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * InstrumentJSP inserts page-level metrics in a JSP.
 */

public class InstrumentJSP {
    public static void main(String[] args) {
        System.out.println("\n\nReady to instrument the following " + args.length + " JSP pages:");
        for (int i = 0; i < args.length; i++) {
            System.out.println("  " + args[i]);
        }
        System.out.println("For each file a backup will be made to <filename>.backup");

        System.out.println("\n\nHit ENTER to continue...");
        try {
            System.in.read();
        } catch (IOException e) {
        }

        for (int i = 0; i < args.length; i++) {
            instrument(args[i]);
        }
    }

    private static void instrument(String filename) {
        // The label is the token just before the last '.'-separated token: "a.b.jsp" yields "b",
        // and "home.jsp" yields "home". With no dot, one token "index" makes both variables
        // "index".
        StringTokenizer tokenizer = new StringTokenizer(filename, ".");
        String lastToken = filename, priorToken = filename;
        while (tokenizer.hasMoreTokens()) {
            priorToken = lastToken;
            lastToken = tokenizer.nextToken();
        }
        String metricLabel = priorToken;

        File jspFile = new File(filename);
        // All three checks run before anything is written, so a rejected file leaves no backup
        // behind.
        if (!jspFile.exists() || !jspFile.isFile()) {
            System.out.println("*** " + filename + " is not a file - skipped");
            return;
        }

        if (!jspFile.canRead()) {
            System.out.println("*** " + filename + " is not readable - skipped");
            return;
        }

        if (!jspFile.canWrite()) {
            System.out.println("*** " + filename + " is not writable - skipped");
            return;
        }

        // The platform line separator is used only for the inserted lines; the page body is copied
        // unchanged.
        String lineSep = System.getProperties().getProperty("line.separator");
        String prefix = "<%@ page import=\"com.melvador.jquantify.*\" %>";

        BufferedReader jspIn;
        try {
            jspIn = new BufferedReader(new FileReader(jspFile));
        } catch (IOException e) {
            System.out.println("*** Cannot open " + jspFile.getName() + " for reading");
            return;
        }

        try {
            // The mark limit is beyond the file's length, so reading the first line, however long,
            // keeps the mark valid for reset.
            jspIn.mark((int) jspFile.length() + 1);
            String firstLine = jspIn.readLine();
            // Only an exact match of the whole first line counts as already instrumented. For an
            // empty file readLine returns null, which never equals the prefix.
            if (prefix.equals(firstLine)) {
                System.out.println("*** " + jspFile.getName() + ": already edited - skipped");
                jspIn.close();
                return;
            }
            // Rewinding makes the backup copy start from the first character, including the line
            // just previewed.
            jspIn.reset();
        } catch (IOException e) {
            System.out.println("*** Error previewing " + jspFile.getName() + ": " + e);
            return;
        }

        File backup = new File(filename + ".backup");
        // An existing backup that is a writable file is overwritten by the FileWriter below.
        if (backup.exists() && (!backup.isFile() || !backup.canWrite())) {
            System.out.println("*** " + backup.getName() + " cannot be written");
            return;
        }

        BufferedWriter jspOut;
        try {
            jspOut = new BufferedWriter(new FileWriter(backup));
        } catch (IOException e) {
            System.out.println("*** Cannot open " + backup.getName() + " for writing");
            return;
        }

        int count = 0;
        try {
            int c;
            // count tallies characters as decoded by the reader, not bytes on disk.
            while ((c = jspIn.read()) != -1) {
                count++;
                jspOut.write(c);
            }
            jspIn.close();
            jspOut.close();
        } catch (IOException e) {
            System.out.println("*** Exception during backup:" + e);
            return;
        }

        System.out.println("... " + jspFile.getName() + ": " + count + " characters copied to backup");

        // Previous operations succeeded so now we begin to modify the
        // original JSP file

        try {
            // The backup becomes the source because opening a FileWriter on the original truncates
            // it before it could be read.
            jspIn = new BufferedReader(new FileReader(backup));
        } catch (IOException e) {
            System.out.println("*** Cannot open " + backup.getName() + " for reading");
            return;
        }

        try {
            jspOut = new BufferedWriter(new FileWriter(jspFile));
        } catch (IOException e) {
            System.out.println("*** Cannot open " + jspFile.getName() + " for writing");
            return;
        }

        try {
            // The header is the import line, then a scriptlet that gets the counter named by
            // metricLabel and starts it, then a blank line. For "home.jsp" the counter is "home".
            jspOut.write(prefix + lineSep +
                    "<% SessionCounter pageMetric = SessionCounter.getSessionCounter(\"" + metricLabel + "\"); pageMetric.start(); %>" + lineSep +
                    lineSep);

            int c;
            while ((c = jspIn.read()) != -1) {
                jspOut.write(c);
            }

            jspIn.close();

            // The stop scriptlet goes after the whole body on its own line, pairing with the
            // start() in the header.
            jspOut.write(lineSep + "<% pageMetric.stop(); %>" + lineSep);

            jspOut.close();
        } catch (IOException e) {
            System.out.println("*** Exception during backup:" + e);
            return;
        }

        System.out.println("... " + jspFile.getName() + ": edited");

    }

}
