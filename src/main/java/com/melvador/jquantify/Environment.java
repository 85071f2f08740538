/*
 * Records selected JVM and user system properties once, when the metric is built, and reports them
 * through the Metric report hooks: XML gets a systemProperties block, CSV gets comma-prefixed
 * values, and plain text adds nothing beyond the base summary. Event counts passed to add are
 * ignored, so the metric only describes its environment.
 */
package com.melvador.jquantify;

import com.melvador.jquantify.interval.ActiveInterval;
import com.melvador.jquantify.interval.EventCounterInterval;

import java.util.Properties;

/**
 * A very simple Metric subclass that captures the system environment
 * settings.
 *
 */
public class Environment extends Metric {
    protected Properties systemProperties;
    protected String javaVersion;
    protected String javaVendor;
    protected String javaHome;
    protected String javaClasspath;
    protected String userName;
    protected String userHome;
    protected String userDir;

    /**
     * An Environment metric is not substantially different from a Metric.
     *
     * @param label a String that identifies this Metric's purpose
     */
    public Environment(String label) {
        super(label);
        // Each value is copied into a String field here, so a property changed after construction
        // does not appear in later reports; a missing property reports as "unknown".
        systemProperties = System.getProperties();
        javaVersion = systemProperties.getProperty("java.version", "unknown");
        javaVendor = systemProperties.getProperty("java.vendor", "unknown");
        javaHome = systemProperties.getProperty("java.home", "unknown");
        javaClasspath = systemProperties.getProperty("java.class.path", "unknown");
        userName = systemProperties.getProperty("user.name", "unknown");
        userHome = systemProperties.getProperty("user.home", "unknown");
        userDir = systemProperties.getProperty("user.dir", "unknown");
    }

    @Override
    ActiveInterval create(long duration, long startTime) {
        // Supplies the same interval kind as EventCounter.
        return new EventCounterInterval(duration, startTime);
    }

    /**
     * Ignores n, so counting calls leave no trace in any report.
     */
    public void add(int n) {
        // this does nothing
    }

    protected StringBuffer additionalText() {
        // Empty, so toString shows only the label, date and age.
        return new StringBuffer();
    }

    protected StringBuffer additionalXML() {
        StringBuffer sb = new StringBuffer(1000);

        sb.append("  <systemProperties>\n");
        sb.append("    <java>\n");
        sb.append("      <version>" + javaVersion + "</version>\n");
        sb.append("      <vendor>" + javaVendor + "</vendor>\n");
        sb.append("      <home>" + javaHome + "</home>\n");
        sb.append("      <classpath>" + javaClasspath + "</classpath>\n");
        sb.append("    </java>\n");
        sb.append("    <user>\n");
        sb.append("      <name>" + userName + "</name>\n");
        sb.append("      <home>" + userHome + "</home>\n");
        sb.append("      <dir>" + userDir + "</dir>\n");
        sb.append("    </user>\n");
        sb.append("  </systemProperties>\n");
        return sb;
    }

    protected StringBuffer additionalCSV() {
        StringBuffer sb = new StringBuffer(1000);

        // Carries the XML values except the classpath, each preceded by a comma so they follow the
        // age column that toCSV writes first.
        sb.append("," + javaVersion);
        sb.append("," + javaVendor);
        sb.append("," + javaHome);
        sb.append("," + userName);
        sb.append("," + userHome);
        sb.append("," + userDir);

        return sb;
    }
}
