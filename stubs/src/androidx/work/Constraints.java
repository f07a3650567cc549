// Stand-in for androidx.work.Constraints (1.0.0-alpha): held with the request; the stand-in runs work without waiting on them.
package androidx.work;

/**
 * Only battery-not-low here; the library also offers network and charging constraints.
 */
public final class Constraints {
    final boolean requiresBatteryNotLow;

    Constraints(boolean requiresBatteryNotLow) { this.requiresBatteryNotLow = requiresBatteryNotLow; }

    public static final class Builder {
        private boolean requiresBatteryNotLow;

        public Builder setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
            this.requiresBatteryNotLow = requiresBatteryNotLow;
            return this;
        }

        public Constraints build() { return new Constraints(requiresBatteryNotLow); }
    }
}
