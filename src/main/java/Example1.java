import com.melvador.jquantify.EventCounter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A short example showing use of the EventCounter metrics class.  It simply
 * counts ENTER keystrokes with an EventCounter and reports the current
 * status on request.
 *
 */
public class Example1 {
    /**
     * Reads console lines until end of input or a line starting with "x". Every line read,
     * including "r" and "x" lines, is counted before it is acted on.
     */
    public static void main(String[] argv) {
        // Create an EventCounter with a label so that we can easily recognize it.
        EventCounter counter = new EventCounter("HittingEnter");
        System.out.println("Metrics Example 1: " + counter.getLabel() + "\nEnter r (report), or x (exit), or anything else just to count");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        try {
            while (true) {
                String response = input.readLine();
                // End of input terminates the loop.
                if (response == null)
                    break;
                // Every line entered counts as one event.
                counter.add();

                // If the user requested a status report, send a report
                // to the console.  The compiler will call the toString()
                // method.
                if (response.startsWith("r"))
                    System.out.println(counter);

                    // If the user requested the application exit, then
                    // terminate the loop.
                else if (response.startsWith("x"))
                    break;

            }

        } catch (IOException e) {
            // An I/O failure ends the loop; the exception is printed and main returns normally.
            System.out.println("Caught " + e);
        }
    }
}
