/*
 * Pairs a curve with a level range and turns that range into experience bounds.
 */
package net.dorvano.puffish_configuration_expanded.core;

import java.util.Objects;

public record TreeRules(ExperienceCurve curve, int minimumLevel, int maximumLevel) {
    public TreeRules {
        Objects.requireNonNull(curve, "curve");
        if (minimumLevel < 0) {
            throw new IllegalArgumentException("minimumLevel must not be negative");
        }
        if (maximumLevel < minimumLevel) {
            throw new IllegalArgumentException("maximumLevel must be at least minimumLevel");
        }
    }

    /**
     * For a linear curve at 100 per level with levels 2 to 5, requests below 200 give 200 and
     * above 500 give 500. The curve is queried on every call.
     */
    public int clampExperience(long requested) {
        long minimum = curve.totalExperienceForLevel(minimumLevel);
        long maximum = curve.totalExperienceForLevel(maximumLevel);
        return (int) Math.max(minimum, Math.min(maximum, requested));
    }
}
