/*
 * Decides which unlocked skills stay connected to a root or free skill through unlocked skills
 * along edges. reachable runs a breadth-first search from those seeds, disconnected subtracts its
 * result and the free skills from the unlocked set, and removableEdges reruns disconnected once
 * for each candidate removal.
 */
package net.dorvano.puffish_configuration_expanded.core;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reachability rules over a skill graph.
 *
 * The methods work from a given candidate unlocked set, so callers can check whether removing a
 * skill would leave others isolated before removing it.
 */
public final class SkillGraphPolicy {
    /**
     * The search follows an edge from its from skill to its to skill, and also backwards when
     * bidirectional is true.
     */
    public record Edge(String from, String to, boolean bidirectional) {}

    private final Set<String> roots;
    private final List<Edge> edges;

    public SkillGraphPolicy(Set<String> roots, List<Edge> edges) {
        this.roots = Set.copyOf(roots);
        this.edges = List.copyOf(edges);
    }

    public Set<String> disconnected(Set<String> unlocked, Set<String> freeSkills) {
        HashSet<String> result = new HashSet<>(unlocked);
        result.removeAll(reachable(unlocked, freeSkills));
        result.removeAll(freeSkills);
        return Set.copyOf(result);
    }

    /**
     * With root A, edges A to B and B to C, and all three unlocked, dropping A or B strands the
     * rest, so only C is returned. Free skills are never candidates.
     */
    public Set<String> removableEdges(Set<String> unlocked, Set<String> freeSkills) {
        HashSet<String> result = new HashSet<>();
        for (String candidate : unlocked) {
            if (freeSkills.contains(candidate)) {
                continue;
            }

            HashSet<String> remaining = new HashSet<>(unlocked);
            remaining.remove(candidate);
            if (disconnected(remaining, freeSkills).isEmpty()) {
                result.add(candidate);
            }
        }
        return Set.copyOf(result);
    }

    private Set<String> reachable(Set<String> unlocked, Set<String> freeSkills) {
        HashSet<String> reached = new HashSet<>();
        ArrayDeque<String> queue = new ArrayDeque<>();

        // Only unlocked roots and free skills seed the search; a locked root reaches nothing.
        roots.stream().filter(unlocked::contains).forEach(id -> {
            if (reached.add(id)) {
                queue.add(id);
            }
        });
        freeSkills.stream().filter(unlocked::contains).forEach(id -> {
            if (reached.add(id)) {
                queue.add(id);
            }
        });

        while (!queue.isEmpty()) {
            String current = queue.removeFirst();
            for (Edge edge : edges) {
                // Each dequeued skill scans every edge, so the search costs skills times edges.
                String next = edge.from().equals(current)
                        ? edge.to()
                        : edge.bidirectional() && edge.to().equals(current) ? edge.from() : null;
                if (next != null && unlocked.contains(next) && reached.add(next)) {
                    queue.add(next);
                }
            }
        }
        return reached;
    }
}
