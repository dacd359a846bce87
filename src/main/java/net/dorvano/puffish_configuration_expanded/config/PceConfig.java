/*
 * Holds the parsed configuration: a debug flag, the global patch, global per-tree patches and team
 * settings keyed by UUID. Null parts become empty patches or maps, so callers can use them without
 * null checks.
 */
package net.dorvano.puffish_configuration_expanded.config;

import java.util.Map;
import java.util.UUID;

public record PceConfig(
        boolean debug,
        SettingsPatch global,
        Map<String, SettingsPatch> globalTrees,
        Map<UUID, TeamConfig> teams
) {
    public PceConfig {
        global = global == null ? SettingsPatch.builder().build() : global;
        globalTrees = globalTrees == null ? Map.of() : Map.copyOf(globalTrees);
        teams = teams == null ? Map.of() : Map.copyOf(teams);
    }

    public PceConfig(
            SettingsPatch global,
            Map<String, SettingsPatch> globalTrees,
            Map<UUID, TeamConfig> teams
    ) {
        this(false, global, globalTrees, teams);
    }
}
