import com.melvador.jquantify.SessionCounter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A short example showing use of the SessionCounter metrics class.  Sessions
 * are begun and ended from the console, and the current status is reported
 * on request.
 *
 */
public class Example2 {
    /**
     * A line beginning with ">" starts a session and one beginning with "<" stops one. Other lines
     * are not counted, and lines matching no prefix are ignored.
     */
    public static void main(String[] argv) {
        // Create a SessionCounter with a label so that we can easily
        // recognize it.
        SessionCounter counter = new SessionCounter("Sessions");
        System.out.println("Metrics Example 2: " + counter.getLabel() + "\n"
                + "Enter > (begin a session), < (end a session), "
                + "r (report), or x (exit)");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

        try {
            for (; ; ) {
                String response = input.readLine();

                // End of input terminates the loop.
                if (response == null)
                    break;

                // Only the first character is tested, so ">>" starts one session and "report"
                // prints a report.
                if (response.startsWith(">"))// begin a session
                    counter.start();
                else if (response.startsWith("<")) // end a session
                    counter.stop();

                    // If the user requested a status report, send a report
                    // to the console.  The compiler will call the toString()
                    // method.
                else if (response.startsWith("r"))
                    System.out.println(counter);
                    // If the user requested the application exit, then
                    // terminate the loop.
                else if (response.startsWith("x"))
                    break;

            }

        } catch (IOException e) {
            System.out.println("Caught " + e);
        }
    }
}
