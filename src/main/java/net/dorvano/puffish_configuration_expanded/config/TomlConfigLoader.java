/*
 * Turns the TOML file into an immutable PceConfig and rejects bad input with
 * ConfigValidationException. The root may hold debug, a global table with a nested trees table,
 * and a teams table keyed by UUID whose entries carry team defaults and their own trees. Each
 * table becomes a SettingsPatch in which only the keys present are set. The finished configuration
 * is then resolved for every tree and team, so inconsistent level ranges fail at load time.
 */
package net.dorvano.puffish_configuration_expanded.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.dorvano.puffish_configuration_expanded.core.InsufficientPointsPolicy;
import net.dorvano.puffish_configuration_expanded.core.LeavePolicy;
import net.dorvano.puffish_configuration_expanded.core.ProgressionScope;

public final class TomlConfigLoader {
    public PceConfig load(Path path) {
        // The file is closed by try-with-resources whether parsing succeeds or fails.
        try (CommentedFileConfig file = CommentedFileConfig.builder(path).sync().build()) {
            file.load();
            boolean debug = optionalBoolean(file, "debug", false);
            Config globalTable = child(file, "global");
            SettingsPatch global = parsePatch(globalTable, true);
            Map<String, SettingsPatch> globalTrees = parseTrees(child(globalTable, "trees"));
            Map<UUID, TeamConfig> teams = parseTeams(child(file, "teams"));
            PceConfig config = new PceConfig(debug, global, globalTrees, teams);
            validateEffectiveRanges(config);
            return config;
        } catch (ConfigValidationException exception) {
            throw exception;
        } catch (RuntimeException exception) {
            throw new ConfigValidationException("Unable to parse " + path + ": " + exception.getMessage(), exception);
        }
    }

    /**
     * A missing teams table means no teams. Every entry must be a table keyed by a UUID string,
     * and one bad entry fails the whole load.
     */
    private static Map<UUID, TeamConfig> parseTeams(Config table) {
        if (table == null) {
            return Map.of();
        }
        HashMap<UUID, TeamConfig> result = new HashMap<>();
        table.valueMap().forEach((rawId, value) -> {
            if (!(value instanceof Config teamTable)) {
                throw new ConfigValidationException("Team " + rawId + " must be a TOML table");
            }
            UUID id;
            try {
                id = UUID.fromString(rawId);
            } catch (IllegalArgumentException exception) {
                throw new ConfigValidationException("Invalid team UUID: " + rawId, exception);
            }
            // Teams default to enabled. A disabled team is still parsed, but the resolver skips
            // it, so its level ranges are never checked. Its enabled key switches the team, so it is
            // left out of the team's defaults; its tree tables may still turn trees off.
            boolean enabled = optionalBoolean(teamTable, "enabled", true);
            // Keys spelled differently can parse to the same UUID, for example upper-case and
            // lower-case hex; put then keeps only one of them.
            result.put(id, new TeamConfig(
                    enabled,
                    parsePatch(teamTable, false),
                    parseTrees(child(teamTable, "trees"))
            ));
        });
        return result;
    }

    /**
     * Tree keys are used as-is. Each value must be a table, and its enabled key is read as well.
     */
    private static Map<String, SettingsPatch> parseTrees(Config table) {
        if (table == null) {
            return Map.of();
        }
        HashMap<String, SettingsPatch> result = new HashMap<>();
        table.valueMap().forEach((treeId, value) -> {
            if (!(value instanceof Config treeTable)) {
                throw new ConfigValidationException("Tree " + treeId + " must be a TOML table");
            }
            result.put(treeId, parsePatch(treeTable, true));
        });
        return result;
    }

    /**
     * A null table yields an empty patch that inherits everything. Absent keys stay null, and
     * present keys must have the right type or the load fails.
     */
    private static SettingsPatch parsePatch(Config table, boolean readEnabled) {
        if (table == null) {
            return SettingsPatch.builder().build();
        }
        SettingsPatch.Builder builder = SettingsPatch.builder();
        if (readEnabled && table.contains("enabled")) builder.enabled(requiredBoolean(table, "enabled"));
        if (table.contains("progression_scope")) builder.progressionScope(parseEnum(table, "progression_scope", ProgressionScope.class));
        if (table.contains("minimum_level")) builder.minimumLevel(requiredInt(table, "minimum_level"));
        if (table.contains("maximum_level")) builder.maximumLevel(requiredInt(table, "maximum_level"));
        if (table.contains("always_enabled")) builder.alwaysEnabled(requiredStringList(table, "always_enabled"));
        if (table.contains("always_disabled")) builder.alwaysDisabled(requiredStringList(table, "always_disabled"));
        if (table.contains("on_team_leave")) builder.leavePolicy(parseEnum(table, "on_team_leave", LeavePolicy.class));
        if (table.contains("insufficient_points_policy")) builder.insufficientPointsPolicy(
                parseEnum(table, "insufficient_points_policy", InsufficientPointsPolicy.class)
        );
        return builder.build();
    }

    /**
     * Resolves the cross product of every configured tree id, global or team, with no team and
     * with each team. A team's tree patch is therefore checked on top of the global chain, and
     * disabled teams resolve to the global chain alone. A failing range surfaces as
     * IllegalArgumentException from the record constructor.
     */
    private static void validateEffectiveRanges(PceConfig config) {
        HashSet<String> trees = new HashSet<>(config.globalTrees().keySet());
        config.teams().values().forEach(teamConfig -> trees.addAll(teamConfig.trees().keySet()));
        if (trees.isEmpty()) {
            // Ensure global minimum/maximum are internally consistent even before any tree is installed.
            trees.add("puffish_configuration_expanded:validation");
        }
        ConfigResolver resolver = new ConfigResolver(config);
        try {
            for (String tree : trees) {
                resolver.resolve(null, tree);
                for (UUID team : config.teams().keySet()) {
                    resolver.resolve(team, tree);
                }
            }
        } catch (IllegalArgumentException exception) {
            throw new ConfigValidationException("Invalid effective level range: " + exception.getMessage(), exception);
        }
    }

    /**
     * Returns null when the parent or the key is missing, so callers treat an absent table as
     * empty; a key holding a non-table value fails.
     */
    private static Config child(Config parent, String key) {
        if (parent == null) return null;
        Object value = parent.get(key);
        if (value == null) return null;
        if (value instanceof Config config) return config;
        throw new ConfigValidationException(key + " must be a TOML table");
    }

    private static boolean optionalBoolean(Config table, String key, boolean fallback) {
        return table.contains(key) ? requiredBoolean(table, key) : fallback;
    }

    private static boolean requiredBoolean(Config table, String key) {
        Object value = table.get(key);
        if (value instanceof Boolean result) return result;
        throw new ConfigValidationException(key + " must be a boolean");
    }

    /**
     * Any TOML number is accepted. longValue truncates fractions, so 12.9 becomes 12, and values
     * outside int range make toIntExact throw ArithmeticException, which load() wraps.
     */
    private static int requiredInt(Config table, String key) {
        Object value = table.get(key);
        if (value instanceof Number number) return Math.toIntExact(number.longValue());
        throw new ConfigValidationException(key + " must be an integer");
    }

    /**
     * Every element must be a string; Stream.toList returns an unmodifiable list.
     */
    private static List<String> requiredStringList(Config table, String key) {
        Object value = table.get(key);
        if (value instanceof List<?> list) {
            return list.stream()
                    .map(item -> {
                        if (item instanceof String string) return string;
                        throw new ConfigValidationException(key + " must contain only strings");
                    })
                    .toList();
        }
        throw new ConfigValidationException(key + " must be a list of strings");
    }

    /**
     * The value is upper-cased with Locale.ROOT before lookup, so "team" selects TEAM regardless
     * of the system locale. Unknown names fail with the offending value in the message.
     */
    private static <E extends Enum<E>> E parseEnum(Config table, String key, Class<E> type) {
        Object value = table.get(key);
        if (value instanceof String string) {
            try {
                return Enum.valueOf(type, string.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException exception) {
                throw new ConfigValidationException("Unknown " + key + " value: " + string, exception);
            }
        }
        throw new ConfigValidationException(key + " must be a string");
    }
}
