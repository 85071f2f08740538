import com.melvador.jquantify.MetricRepository;
import com.melvador.jquantify.SessionCounter;

/**
 * A simple example demonstrating use of the MetricRepository for easy
 * management of metrics objects, using direct method calls
 * and console output.
 */
public class Example4 {
  public void run() {
    SessionCounter sc1 = SessionCounter.getSessionCounter("Pre-Created");
    SessionCounter sc2 = SessionCounter.getSessionCounter("Created-on-demand");
    System.out.println(sc1.toXML());
    System.out.println(sc2.toXML());
  }

  /**
   * Registering under "Pre-Created" before run() lets run() find this instance, with its one
   * session, by label.
   */
  public static void main(String[] argv) {
    SessionCounter sc = new SessionCounter("Pre-Created");
    sc.start();
    MetricRepository.put(sc);
    sc.stop();
    new Example4().run();
  }
}
