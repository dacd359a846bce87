/*
 * Identifies whose progress in which tree is stored, and serves as the store key through record
 * equality. The constructor ties the owner ID to the scope: personal and team targets need one,
 * and global targets must have none.
 */
package net.dorvano.puffish_configuration_expanded.core;

import java.util.Objects;
import java.util.UUID;

public record ProgressionTarget(ProgressionScope scope, UUID ownerId, String treeId) {
    public ProgressionTarget {
        Objects.requireNonNull(scope, "scope");
        Objects.requireNonNull(treeId, "treeId");
        // Whitespace-only tree IDs are rejected as well as null ones.
        if (treeId.isBlank()) {
            throw new IllegalArgumentException("treeId must not be blank");
        }
        if (scope != ProgressionScope.GLOBAL && ownerId == null) {
            throw new IllegalArgumentException("personal and team targets require an owner ID");
        }
        if (scope == ProgressionScope.GLOBAL && ownerId != null) {
            throw new IllegalArgumentException("global targets must not have an owner ID");
        }
    }

    /**
     * Each factory fixes the scope; a null player or team ID still throws.
     */
    public static ProgressionTarget personal(UUID playerId, String treeId) {
        return new ProgressionTarget(ProgressionScope.PERSONAL, playerId, treeId);
    }

    public static ProgressionTarget team(UUID teamId, String treeId) {
        return new ProgressionTarget(ProgressionScope.TEAM, teamId, treeId);
    }

    public static ProgressionTarget global(String treeId) {
        return new ProgressionTarget(ProgressionScope.GLOBAL, null, treeId);
    }
}
