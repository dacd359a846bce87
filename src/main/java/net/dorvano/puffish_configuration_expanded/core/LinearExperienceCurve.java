/*
 * Maps experience to levels at a fixed, positive experience cost per level.
 */
package net.dorvano.puffish_configuration_expanded.core;

public final class LinearExperienceCurve implements ExperienceCurve {
    private final int experiencePerLevel;

    public LinearExperienceCurve(int experiencePerLevel) {
        if (experiencePerLevel <= 0) {
            throw new IllegalArgumentException("experiencePerLevel must be positive");
        }
        this.experiencePerLevel = experiencePerLevel;
    }

    /**
     * Negative experience counts as zero and integer division floors, so with 100 per level 250 XP
     * gives level 2.
     */
    @Override public int levelAt(int totalExperience) { return Math.max(0, totalExperience) / experiencePerLevel; }
    @Override public int totalExperienceForLevel(int level) {
        if (level < 0) {
            throw new IllegalArgumentException("level must not be negative");
        }
        // Long multiplication followed by toIntExact throws ArithmeticException instead of
        // wrapping when a level's total exceeds the int range.
        return Math.toIntExact((long) level * experiencePerLevel);
    }
}
