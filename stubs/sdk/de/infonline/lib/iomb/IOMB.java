/* Stand-in for the INFOnline IOMb SDK (not served): creates a measurement for a setup and hands it
 * to the subscriber at once. */
package de.infonline.lib.iomb;

import de.infonline.lib.iomb.measurements.Measurement;
import de.infonline.lib.iomb.measurements.iomb.IOMBSetup;
import de.infonline.lib.iomb.measurements.iombat.IOMBATSetup;

import java.util.function.Consumer;

public class IOMB {
    public static Creation create(IOMBSetup setup) {
        return new Creation(new Measurement("IOMB " + setup.getOfferIdentifier()));
    }

    public static Creation create(IOMBATSetup setup) {
        return new Creation(new Measurement("IOMBAT " + setup.getDomain()));
    }

    public static class Creation {
        private final Measurement measurement;

        Creation(Measurement measurement) {
            this.measurement = measurement;
        }

        public void subscribe(Consumer<Measurement> subscriber) {
            subscriber.accept(measurement);
        }
    }
}
