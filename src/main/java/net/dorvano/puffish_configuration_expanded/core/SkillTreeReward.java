/*
 * Immutable reward value; construction rejects a null or blank tree ID, a null kind and any amount
 * below one.
 */
package net.dorvano.puffish_configuration_expanded.core;

import java.util.Objects;

public record SkillTreeReward(String treeId, RewardKind kind, int amount) {
    public SkillTreeReward {
        Objects.requireNonNull(treeId, "treeId");
        Objects.requireNonNull(kind, "kind");
        if (treeId.isBlank()) {
            throw new IllegalArgumentException("treeId must not be blank");
        }
        if (amount <= 0) {
            throw new IllegalArgumentException("reward amount must be positive");
        }
    }
}
