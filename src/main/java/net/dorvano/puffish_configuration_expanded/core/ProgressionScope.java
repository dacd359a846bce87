/*
 * Says whose progress a ProgressionTarget holds; only GLOBAL has no owner ID.
 */
package net.dorvano.puffish_configuration_expanded.core;

public enum ProgressionScope {
    PERSONAL,
    TEAM,
    GLOBAL
}
