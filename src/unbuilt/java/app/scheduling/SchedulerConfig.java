/*
 * Holds a clock and a per-transport-context map of c_2 settings and computes retry delays from
 * them, with equals, hashCode and toString based on both fields.
 */
package app.scheduling;

import T2.d_2;

import app.scheduling.c_2;

import f3.a_2;

import java.util.HashMap;

public final class SchedulerConfig {
    public final a_2 clock;
    public final HashMap values;

    public SchedulerConfig(a_2 clock, HashMap values) {
        this.clock = clock;
        this.values = values;
    }

    public final long computeDelay(d_2 transportContext, long targetMillis, int attempt) {
        long nowMillis = this.clock.d();
        long minDelay = targetMillis - nowMillis;
        // The context must be present in values; a missing key yields null, and reading its a then
        // throws NullPointerException.
        c_2 configValue = (c_2) this.values.get(transportContext);
        long delta = configValue.a;
        // Backoff grows by powers of three per attempt and is capped by the configured maximum.
        double max = Math.max(1.0d, Math.log(10000.0d) / Math.log((delta > 1 ? delta : 2) * (attempt - 1)));
        // minDelay acts as a floor and b as a ceiling. E.g. delta 1000 and attempt 3 give
        // log(10000)/log(2000) ≈ 1.21, so 9 × 1000 × 1.21 ≈ 10905 ms. For attempt 1 the log of
        // zero makes the ratio -0.0, so the factor is 1 and the result starts from delta.
        return Math.min(Math.max((long) (Math.pow(3.0d, attempt - 1) * delta * max), minDelay), configValue.b);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (object instanceof SchedulerConfig) {
            SchedulerConfig other = (SchedulerConfig) object;
            a_2 otherClock = other.clock;
            a_2 ownClock = this.clock;
            return ownClock.equals(otherClock) && this.values.equals(other.values);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        a_2 clock = this.clock;
        return ((clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }

    @Override
    public final String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + String.valueOf(this.values) + "}";
    }
}
