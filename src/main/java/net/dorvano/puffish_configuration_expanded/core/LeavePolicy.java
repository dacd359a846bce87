/*
 * Selects whether TeamLifecycleService copies team progress into personal records; only RETAIN
 * copies.
 */
package net.dorvano.puffish_configuration_expanded.core;

public enum LeavePolicy {
    RETAIN,
    RESTORE_PERSONAL
}
