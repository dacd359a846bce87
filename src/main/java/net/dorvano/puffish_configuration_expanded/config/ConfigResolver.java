/*
 * Builds the settings one tree has for one team by starting from built-in defaults and overlaying
 * sparse patches in order, with each later patch winning on every field it sets.
 */
package net.dorvano.puffish_configuration_expanded.config;

import java.util.Objects;
import java.util.UUID;

/** Resolves the deterministic Global, Global-tree, Team, and Team-tree hierarchy. */
public final class ConfigResolver {
    private final PceConfig config;

    public ConfigResolver(PceConfig config) {
        this.config = Objects.requireNonNull(config, "config");
    }

    public EffectiveTreeSettings resolve(UUID teamId, String treeId) {
        EffectiveTreeSettings result = EffectiveTreeSettings.defaults()
                .overlay(config.global())
                .overlay(config.globalTrees().get(treeId));
        // A null team gets only the global layers. An unknown or disabled team falls back to the
        // same result.
        if (teamId == null) {
            return result;
        }
        TeamConfig team = config.teams().get(teamId);
        if (team == null || !team.enabled()) {
            return result;
        }
        return result.overlay(team.defaults()).overlay(team.trees().get(treeId));
    }
}
