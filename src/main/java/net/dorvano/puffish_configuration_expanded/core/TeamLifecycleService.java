/*
 * Moves progression records between team and personal targets as teams are created, joined, left
 * and disbanded. Every copy puts the same immutable record under another key, so later changes to
 * one target never reach the other.
 */
package net.dorvano.puffish_configuration_expanded.core;

import java.util.Collection;
import java.util.Objects;
import java.util.UUID;

public final class TeamLifecycleService {
    private final ProgressionStore store;

    public TeamLifecycleService(ProgressionStore store) {
        this.store = Objects.requireNonNull(store, "store");
    }

    /** Team progress begins copied from the creator; the targets are independent afterwards. */
    public void initializeTeam(UUID teamId, UUID creatorId, String treeId) {
        ProgressionTarget team = ProgressionTarget.team(teamId, treeId);
        // Only the first call copies; repeat calls leave existing team progress alone.
        if (!store.contains(team)) {
            store.put(team, store.get(ProgressionTarget.personal(creatorId, treeId)));
        }
    }

    /** Joining deliberately does not merge or overwrite either side's personal progress. */
    public ProgressionRecord joinTeam(UUID teamId, UUID playerId, String treeId) {
        return store.get(ProgressionTarget.team(teamId, treeId));
    }

    public void leaveTeam(UUID teamId, UUID playerId, String treeId, LeavePolicy policy) {
        // RETAIN overwrites the leaver's personal record with team progress; RESTORE_PERSONAL
        // writes nothing, leaving the personal record as it was.
        if (policy == LeavePolicy.RETAIN) {
            store.put(
                    ProgressionTarget.personal(playerId, treeId),
                    store.get(ProgressionTarget.team(teamId, treeId))
            );
        }
    }

    public void disband(
            UUID teamId,
            Collection<UUID> memberIds,
            String treeId,
            LeavePolicy policy
    ) {
        ProgressionTarget team = ProgressionTarget.team(teamId, treeId);
        ProgressionRecord snapshot = store.get(team);
        if (policy == LeavePolicy.RETAIN) {
            for (UUID memberId : memberIds) {
                store.put(ProgressionTarget.personal(memberId, treeId), snapshot);
            }
        }
        // The team record is removed under either policy, after the snapshot has been copied.
        store.remove(team);
    }
}
