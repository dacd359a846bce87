/*
 * Holds a target's total experience and bonus points, both kept non-negative by the constructor.
 */
package net.dorvano.puffish_configuration_expanded.core;

/** XP is authoritative; level is derived from it by the active curve. */
public record ProgressionRecord(int totalExperience, int bonusPoints) {
    /**
     * Returned by InMemoryProgressionStore for targets that were never stored.
     */
    public static final ProgressionRecord EMPTY = new ProgressionRecord(0, 0);

    public ProgressionRecord {
        if (totalExperience < 0) {
            throw new IllegalArgumentException("totalExperience must not be negative");
        }
        if (bonusPoints < 0) {
            throw new IllegalArgumentException("bonusPoints must not be negative");
        }
    }

    /**
     * Copies go through the constructor, so a negative value throws IllegalArgumentException.
     */
    public ProgressionRecord withTotalExperience(int value) { return new ProgressionRecord(value, bonusPoints); }
    public ProgressionRecord withBonusPoints(int value) { return new ProgressionRecord(totalExperience, value); }
}
