/*
 * Chooses how ProgressionService applies an amount: added, assigned outright, or subtracted.
 */
package net.dorvano.puffish_configuration_expanded.core;

public enum Mutation {
    ADD,
    SET,
    REMOVE
}
