/*
 * Keeps progression records in a HashMap keyed by target. Absent targets read as
 * ProgressionRecord.EMPTY without being stored, so only contains tells a stored record from the
 * default.
 */
package net.dorvano.puffish_configuration_expanded.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class InMemoryProgressionStore implements ProgressionStore {
    private final Map<ProgressionTarget, ProgressionRecord> records = new HashMap<>();

    @Override public ProgressionRecord get(ProgressionTarget target) {
        return records.getOrDefault(target, ProgressionRecord.EMPTY);
    }
    @Override public void put(ProgressionTarget target, ProgressionRecord record) { records.put(target, record); }
    @Override public boolean contains(ProgressionTarget target) { return records.containsKey(target); }
    @Override public void remove(ProgressionTarget target) { records.remove(target); }
    /**
     * Returns an unmodifiable copy, so the caller may remove targets while iterating it.
     */
    @Override public Set<ProgressionTarget> targets() { return Set.copyOf(records.keySet()); }
}
