/*
 * Tests how team records are seeded from, and handed back to, personal records in an
 * InMemoryProgressionStore: initialising a team, joining, leaving under each LeavePolicy, and
 * disbanding. Records are keyed by ProgressionTarget, as personal (player, tree) or team (team,
 * tree).
 */
package net.dorvano.puffish_configuration_expanded.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class TeamLifecycleServiceTest {
    private static final String TREE = "pce_test:test";
    private static final UUID TEAM = UUID.randomUUID();
    private static final UUID ALEX = UUID.randomUUID();
    private static final UUID STEVE = UUID.randomUUID();

    private final InMemoryProgressionStore store = new InMemoryProgressionStore();
    private final TeamLifecycleService service = new TeamLifecycleService(store);

    private ProgressionRecord personal(UUID player) {
        return store.get(ProgressionTarget.personal(player, TREE));
    }

    @Test
    void aTeamStartsFromItsCreatorOnceAndJoiningChangesNoOne() {
        store.put(ProgressionTarget.personal(ALEX, TREE), new ProgressionRecord(250, 2));
        // The team starts from Alex's 250/2. The second initializeTeam, with Steve, must not
        // overwrite the 300/2 written in between, as the join result below confirms.
        service.initializeTeam(TEAM, ALEX, TREE);
        store.put(ProgressionTarget.team(TEAM, TREE), new ProgressionRecord(300, 2));
        service.initializeTeam(TEAM, STEVE, TREE);

        // Joining returns the team record unchanged. It creates no personal record for Steve and
        // leaves Alex's personal 250/2 in place.
        assertEquals(new ProgressionRecord(300, 2), service.joinTeam(TEAM, STEVE, TREE));
        assertFalse(store.contains(ProgressionTarget.personal(STEVE, TREE)));
        assertEquals(new ProgressionRecord(250, 2), personal(ALEX));
    }

    @Test
    void leavingAndDisbandingFollowTheLeavePolicy() {
        ProgressionTarget team = ProgressionTarget.team(TEAM, TREE);
        store.put(team, new ProgressionRecord(300, 1));
        store.put(ProgressionTarget.personal(ALEX, TREE), new ProgressionRecord(40, 0));
        // RESTORE_PERSONAL leaves Alex's own 40/0. RETAIN then copies the team's 300/1 over it.
        service.leaveTeam(TEAM, ALEX, TREE, LeavePolicy.RESTORE_PERSONAL);
        assertEquals(new ProgressionRecord(40, 0), personal(ALEX));
        service.leaveTeam(TEAM, ALEX, TREE, LeavePolicy.RETAIN);
        assertEquals(new ProgressionRecord(300, 1), personal(ALEX));

        // Steve had no personal record, so RESTORE_PERSONAL gives him the empty one. RETAIN gives
        // each listed member a copy of the team's 500/3 and then removes the team record.
        service.disband(TEAM, List.of(STEVE), TREE, LeavePolicy.RESTORE_PERSONAL);
        assertEquals(ProgressionRecord.EMPTY, personal(STEVE));
        store.put(team, new ProgressionRecord(500, 3));
        service.disband(TEAM, List.of(ALEX, STEVE), TREE, LeavePolicy.RETAIN);
        assertEquals(List.of(new ProgressionRecord(500, 3), new ProgressionRecord(500, 3)), List.of(personal(ALEX), personal(STEVE)));
        assertFalse(store.contains(team));
    }
}
