package net.dorvano.puffish_configuration_expanded.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import net.dorvano.puffish_configuration_expanded.core.SkillGraphPolicy.Edge;

import org.junit.jupiter.api.Test;

class SkillGraphPolicyTest {
    /** Root r; r -> a -> b; c <-> a; d -> a one way. */
    private final SkillGraphPolicy policy = new SkillGraphPolicy(Set.of("r"), List.of(
            new Edge("r", "a", false), new Edge("a", "b", false), new Edge("c", "a", true), new Edge("d", "a", false)));

    @Test
    void disconnectedSkillsAreTheUnlockedOnesNoUnlockedRootOrFreeSkillReaches() {
        assertEquals(Set.of(), policy.disconnected(Set.of("r", "a", "b", "c"), Set.of()));
        assertEquals(Set.of("d"), policy.disconnected(Set.of("r", "a", "d"), Set.of()));
        assertEquals(Set.of("b"), policy.disconnected(Set.of("r", "b"), Set.of()));
        assertEquals(Set.of("a", "b"), policy.disconnected(Set.of("a", "b"), Set.of()));
        assertEquals(Set.of(), policy.disconnected(Set.of("c", "a", "b"), Set.of("c")));
    }

    @Test
    void removableEdgesLeaveNothingDisconnectedAndAreNeverFree() {
        assertEquals(Set.of("b", "c"), policy.removableEdges(Set.of("r", "a", "b", "c"), Set.of()));
        // The free skill c is kept, and it holds a, so even the root can go.
        assertEquals(Set.of("r", "b"), policy.removableEdges(Set.of("r", "a", "b", "c"), Set.of("c")));
    }
}
