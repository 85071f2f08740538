import com.melvador.jquantify.Metric;
import com.melvador.jquantify.MetricRepository;

/**
 * <p/>
 * An example which illustrates how to access the VMUsage and Environment
 * Metrics objects held by the MetricRepository and print them as XML.
 * <p/>
 * <b>Running this code:</b>
 * <br>
 * java Example6
 * <p/>
 *
 */
public class Example6 {
    public static void main(String[] argv) {
        // Both labels are registered by the MetricRepository constructor, so these lookups find
        // existing metrics on first use.
        Metric vm = MetricRepository.get("VMUsage");
        Metric en = MetricRepository.get("Environment");
        System.out.println(vm.toXML());
        System.out.println(en.toXML());
    }
}
