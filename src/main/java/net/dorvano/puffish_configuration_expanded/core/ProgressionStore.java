/*
 * Keyed progression storage for the services, which read fields of get's result without null
 * checks.
 */
package net.dorvano.puffish_configuration_expanded.core;

import java.util.Set;

public interface ProgressionStore {
    ProgressionRecord get(ProgressionTarget target);
    void put(ProgressionTarget target, ProgressionRecord record);
    boolean contains(ProgressionTarget target);
    void remove(ProgressionTarget target);
    Set<ProgressionTarget> targets();
}
