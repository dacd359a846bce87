/*
 * Turns a reward into an ADD on the matching ProgressionService method and returns the updated
 * record.
 */
package net.dorvano.puffish_configuration_expanded.core;

import java.util.Objects;

/** Grants experience, point or level rewards to a progression target. */
public final class SkillTreeRewardService {
    private final ProgressionService progression;

    public SkillTreeRewardService(ProgressionService progression) {
        this.progression = Objects.requireNonNull(progression, "progression");
    }

    public ProgressionRecord grant(ProgressionTarget target, SkillTreeReward reward, TreeRules rules) {
        // A reward for another tree throws before anything is written to the store.
        if (!target.treeId().equals(reward.treeId())) {
            throw new IllegalArgumentException("reward tree does not match target tree");
        }

        return switch (reward.kind()) {
            case EXPERIENCE -> progression.mutateExperience(
                    target,
                    Mutation.ADD,
                    reward.amount(),
                    rules
            );
            // Points ignore the rules argument, so a points reward is only capped at
            // Integer.MAX_VALUE.
            case POINTS -> progression.mutateBonusPoints(
                    target,
                    Mutation.ADD,
                    reward.amount()
            );
            // Levels move whole levels while keeping experience within the current level, stopping
            // at the tree's maximum level.
            case LEVELS -> progression.mutateWholeLevels(
                    target,
                    Mutation.ADD,
                    reward.amount(),
                    rules
            );
        };
    }
}
