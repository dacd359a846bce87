/*
 * Pairs a purchase flag with a refunded cost, rejecting negative costs at construction.
 */
package net.dorvano.puffish_configuration_expanded.core;

public record ManagedSkillState(boolean personallyPurchased, int refundedCost) {
    public ManagedSkillState {
        if (refundedCost < 0) {
            throw new IllegalArgumentException("refunded cost must not be negative");
        }
    }
}
