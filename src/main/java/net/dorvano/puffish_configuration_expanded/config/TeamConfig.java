/*
 * Holds one team's on/off switch, a patch for all its trees, and per-tree patches; null parts
 * become empty.
 */
package net.dorvano.puffish_configuration_expanded.config;

import java.util.Map;

public record TeamConfig(
        boolean enabled,
        SettingsPatch defaults,
        Map<String, SettingsPatch> trees
) {
    public TeamConfig {
        defaults = defaults == null ? SettingsPatch.builder().build() : defaults;
        trees = trees == null ? Map.of() : Map.copyOf(trees);
    }
}
