/*
 * Declares the constants DEBT and REVOKE_RANDOM_EDGE_SKILLS, with no fields or methods.
 */
package net.dorvano.puffish_configuration_expanded.core;

public enum InsufficientPointsPolicy {
    DEBT,
    REVOKE_RANDOM_EDGE_SKILLS
}
