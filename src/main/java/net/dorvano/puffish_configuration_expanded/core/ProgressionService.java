/*
 * Reads a target's record, computes an add, set or remove change in long arithmetic so ADD cannot
 * overflow int, clamps the result, stores it and returns it. Experience is clamped by TreeRules
 * and bonus points to zero through Integer.MAX_VALUE. Level changes are converted back to
 * experience.
 */
package net.dorvano.puffish_configuration_expanded.core;

import java.util.Objects;

public final class ProgressionService {
    private final ProgressionStore store;

    public ProgressionService(ProgressionStore store) {
        this.store = Objects.requireNonNull(store, "store");
    }

    public ProgressionRecord record(ProgressionTarget target) {
        return store.get(target);
    }

    public int level(ProgressionTarget target, TreeRules rules) {
        return rules.curve().levelAt(record(target).totalExperience());
    }

    public ProgressionRecord mutateExperience(
            ProgressionTarget target,
            Mutation mutation,
            int amount,
            TreeRules rules
    ) {
        // Negative amounts are rejected; the direction comes only from the Mutation.
        requireNonNegative(amount);
        ProgressionRecord current = record(target);
        long requested = switch (mutation) {
            case ADD -> (long) current.totalExperience() + amount;
            case SET -> amount;
            case REMOVE -> (long) current.totalExperience() - amount;
        };
        // Keeps experience between the minimum and maximum levels' totals, so REMOVE past the
        // floor lands on the minimum instead of throwing in the record constructor.
        ProgressionRecord updated = current.withTotalExperience(rules.clampExperience(requested));
        store.put(target, updated);
        return updated;
    }

    public ProgressionRecord mutateBonusPoints(
            ProgressionTarget target,
            Mutation mutation,
            int amount
    ) {
        requireNonNegative(amount);
        ProgressionRecord current = record(target);
        long requested = switch (mutation) {
            case ADD -> (long) current.bonusPoints() + amount;
            case SET -> amount;
            case REMOVE -> (long) current.bonusPoints() - amount;
        };
        // Points have no tree limits: with 5 points, REMOVE 8 gives 0, and ADD past
        // Integer.MAX_VALUE stops there.
        int clamped = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, requested));
        ProgressionRecord updated = current.withBonusPoints(clamped);
        store.put(target, updated);
        return updated;
    }

    public ProgressionRecord mutateWholeLevels(
            ProgressionTarget target,
            Mutation mutation,
            int amount,
            TreeRules rules
    ) {
        requireNonNegative(amount);
        ProgressionRecord current = record(target);
        int currentLevel = rules.curve().levelAt(current.totalExperience());
        // Experience already earned within the current level, carried over to the new level.
        int withinLevel = current.totalExperience()
                - rules.curve().totalExperienceForLevel(currentLevel);
        long requestedLevel = switch (mutation) {
            case ADD -> (long) currentLevel + amount;
            case SET -> amount;
            case REMOVE -> (long) currentLevel - amount;
        };
        int targetLevel = (int) Math.max(
                rules.minimumLevel(),
                Math.min(rules.maximumLevel(), requestedLevel)
        );
        // With 100 XP per level, levels 0 to 10 and 350 XP, ADD 2 gives level 5 plus 50, so 550;
        // SET 10 gives 1050, which clampExperience cuts to 1000.
        long requestedExperience = (long) rules.curve().totalExperienceForLevel(targetLevel)
                + withinLevel;
        ProgressionRecord updated = current.withTotalExperience(
                rules.clampExperience(requestedExperience)
        );
        store.put(target, updated);
        return updated;
    }

    private static void requireNonNegative(int amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("amount must not be negative");
        }
    }
}
