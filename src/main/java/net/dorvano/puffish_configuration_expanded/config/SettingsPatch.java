/*
 * Carries the values one configuration layer sets, using boxed, nullable fields so that leaving a
 * key out differs from setting it. The TOML loader fills one patch per table through the Builder,
 * and EffectiveTreeSettings.overlay takes over only the non-null fields.
 */
package net.dorvano.puffish_configuration_expanded.config;

import java.util.List;

import net.dorvano.puffish_configuration_expanded.core.InsufficientPointsPolicy;
import net.dorvano.puffish_configuration_expanded.core.LeavePolicy;
import net.dorvano.puffish_configuration_expanded.core.ProgressionScope;

/**
 * A sparse configuration patch. A null field means "inherit from a less specific level".
 */
public record SettingsPatch(
        Boolean enabled,
        ProgressionScope progressionScope,
        Integer minimumLevel,
        Integer maximumLevel,
        List<String> alwaysEnabled,
        List<String> alwaysDisabled,
        LeavePolicy leavePolicy,
        InsufficientPointsPolicy insufficientPointsPolicy
) {
    /**
     * A null list stays null, so it inherits, while an empty list is kept and overrides:
     * always_disabled = [] clears a list set by a broader layer.
     */
    public SettingsPatch {
        alwaysEnabled = alwaysEnabled == null ? null : List.copyOf(alwaysEnabled);
        alwaysDisabled = alwaysDisabled == null ? null : List.copyOf(alwaysDisabled);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter stores its value and returns the builder for chaining. Fields never set stay
     * null and therefore inherit. The primitive setters box their argument, so calling them always
     * produces an override.
     */
    public static final class Builder {
        private Boolean enabled;
        private ProgressionScope progressionScope;
        private Integer minimumLevel;
        private Integer maximumLevel;
        private List<String> alwaysEnabled;
        private List<String> alwaysDisabled;
        private LeavePolicy leavePolicy;
        private InsufficientPointsPolicy insufficientPointsPolicy;

        public Builder enabled(boolean value) { enabled = value; return this; }
        public Builder progressionScope(ProgressionScope value) { progressionScope = value; return this; }
        public Builder minimumLevel(int value) { minimumLevel = value; return this; }
        public Builder maximumLevel(int value) { maximumLevel = value; return this; }
        public Builder alwaysEnabled(List<String> value) { alwaysEnabled = value; return this; }
        public Builder alwaysDisabled(List<String> value) { alwaysDisabled = value; return this; }
        public Builder leavePolicy(LeavePolicy value) { leavePolicy = value; return this; }
        public Builder insufficientPointsPolicy(InsufficientPointsPolicy value) {
            insufficientPointsPolicy = value;
            return this;
        }

        /**
         * No checks happen here; level ranges are checked only once patches are overlaid.
         */
        public SettingsPatch build() {
            return new SettingsPatch(enabled, progressionScope, minimumLevel, maximumLevel,
                    alwaysEnabled, alwaysDisabled, leavePolicy, insufficientPointsPolicy);
        }
    }
}
