/*
 * Holds the fully resolved settings for one tree, with no missing values. Resolution starts from
 * defaults() and calls overlay() once per configuration layer. Each step builds a new immutable
 * record, so each step re-runs the range check.
 */
package net.dorvano.puffish_configuration_expanded.config;

import java.util.List;

import net.dorvano.puffish_configuration_expanded.core.InsufficientPointsPolicy;
import net.dorvano.puffish_configuration_expanded.core.LeavePolicy;
import net.dorvano.puffish_configuration_expanded.core.ProgressionScope;

public record EffectiveTreeSettings(
        boolean enabled,
        ProgressionScope progressionScope,
        int minimumLevel,
        int maximumLevel,
        List<String> alwaysEnabled,
        List<String> alwaysDisabled,
        LeavePolicy leavePolicy,
        InsufficientPointsPolicy insufficientPointsPolicy
) {
    /**
     * List.copyOf makes both lists unmodifiable and rejects null lists or elements. Levels must
     * satisfy 0 <= minimum <= maximum: 0..100 passes, while 50..40 or -1..10 throws.
     */
    public EffectiveTreeSettings {
        alwaysEnabled = List.copyOf(alwaysEnabled);
        alwaysDisabled = List.copyOf(alwaysDisabled);
        if (minimumLevel < 0 || maximumLevel < minimumLevel) {
            throw new IllegalArgumentException("invalid level range");
        }
    }

    public static EffectiveTreeSettings defaults() {
        return new EffectiveTreeSettings(
                true,
                ProgressionScope.PERSONAL,
                0,
                100,
                List.of(),
                List.of(),
                LeavePolicy.RETAIN,
                InsufficientPointsPolicy.DEBT
        );
    }

    /**
     * A null patch, such as a missing tree entry, changes nothing. Otherwise each non-null patch
     * field replaces the current value. Because the range is checked at every layer, a patch that
     * sets only minimum 150 over 0..100 throws, even if a later patch would raise the maximum.
     */
    public EffectiveTreeSettings overlay(SettingsPatch patch) {
        if (patch == null) {
            return this;
        }
        return new EffectiveTreeSettings(
                patch.enabled() == null ? enabled : patch.enabled(),
                patch.progressionScope() == null ? progressionScope : patch.progressionScope(),
                patch.minimumLevel() == null ? minimumLevel : patch.minimumLevel(),
                patch.maximumLevel() == null ? maximumLevel : patch.maximumLevel(),
                patch.alwaysEnabled() == null ? alwaysEnabled : patch.alwaysEnabled(),
                patch.alwaysDisabled() == null ? alwaysDisabled : patch.alwaysDisabled(),
                patch.leavePolicy() == null ? leavePolicy : patch.leavePolicy(),
                patch.insufficientPointsPolicy() == null ? insufficientPointsPolicy : patch.insufficientPointsPolicy()
        );
    }
}
