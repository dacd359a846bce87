package net.dorvano.puffish_configuration_expanded.core;

public interface ExperienceCurve {
    int levelAt(int totalExperience);
    int totalExperienceForLevel(int level);

    /** Experience needed to advance the given number of whole levels from the current level. */
    default int experienceForWholeLevels(int totalExperience, int levels) {
        if (levels < 0) {
            throw new IllegalArgumentException("levels must not be negative");
        }

        int currentLevel = levelAt(totalExperience);
        // Subtracts in long so a wide gap cannot wrap before the cap. For example, at 100 XP per
        // level, 250 XP and 2 levels gives 400 - 200 = 200.
        long delta = (long) totalExperienceForLevel(currentLevel + levels)
                - totalExperienceForLevel(currentLevel);
        return (int) Math.min(Integer.MAX_VALUE, delta);
    }
}
