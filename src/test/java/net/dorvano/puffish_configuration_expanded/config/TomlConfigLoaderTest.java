/*
 * Tests the TOML loader and ConfigResolver. It covers how settings layer across global defaults, a
 * global per-tree table, a team table and a team per-tree table; which bad values are refused, and
 * with what message; and that an empty file gives the defaults. Every case writes its text through
 * load, which returns a PceConfig or throws ConfigValidationException. resolve(team, tree) then
 * gives the EffectiveTreeSettings for one tree, where a null team means only the global layers
 * apply.
 */
package net.dorvano.puffish_configuration_expanded.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.dorvano.puffish_configuration_expanded.core.InsufficientPointsPolicy;
import net.dorvano.puffish_configuration_expanded.core.LeavePolicy;
import net.dorvano.puffish_configuration_expanded.core.ProgressionScope;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TomlConfigLoaderTest {
    /**
     * These match the team table keys in the first test's TOML: TEAM's table is enabled and
     * OFF_TEAM's is not.
     */
    private static final UUID TEAM = UUID.fromString("00000000-0000-0000-0000-00000000000a");
    private static final UUID OFF_TEAM = UUID.fromString("00000000-0000-0000-0000-00000000000b");

    @TempDir
    Path folder;

    /**
     * Writes the text to pce.toml in the test's temporary folder and parses it with a new loader
     * on each call.
     */
    private PceConfig load(String toml) throws IOException {
        Path file = folder.resolve("pce.toml");
        Files.writeString(file, toml);
        return new TomlConfigLoader().load(file);
    }

    @Test
    void theLayersResolveFromGlobalToTeamTree() throws IOException {
        PceConfig config = load("""
                debug = true
                [global]
                maximum_level = 50
                always_enabled = ["a"]
                insufficient_points_policy = "Revoke_Random_Edge_Skills"
                [global.trees."x:one"]
                maximum_level = 40
                progression_scope = "GLOBAL"
                enabled = false
                [teams.00000000-0000-0000-0000-00000000000a]
                enabled = true
                maximum_level = 30
                on_team_leave = "restore_personal"
                [teams.00000000-0000-0000-0000-00000000000a.trees."x:one"]
                maximum_level = 20
                always_enabled = []
                [teams.00000000-0000-0000-0000-00000000000b]
                enabled = false
                minimum_level = 500
                """);
        ConfigResolver resolver = new ConfigResolver(config);

        assertTrue(config.debug());
        // x:one takes the global tree table's maximum of 40 and its scope, while the policy set
        // only in [global] flows down. Enum values are matched whatever their case, as "GLOBAL"
        // and "Revoke_Random_Edge_Skills" show.
        EffectiveTreeSettings globalTree = resolver.resolve(null, "x:one");
        assertEquals(40, globalTree.maximumLevel());
        assertEquals(ProgressionScope.GLOBAL, globalTree.progressionScope());
        assertEquals(InsufficientPointsPolicy.REVOKE_RANDOM_EDGE_SKILLS, globalTree.insufficientPointsPolicy());
        // x:two has no tree table, so the [global] maximum of 50 applies.
        assertEquals(50, resolver.resolve(null, "x:two").maximumLevel());
        EffectiveTreeSettings teamTree = resolver.resolve(TEAM, "x:one");
        // The team tree table's 20 beats the team's 30. Enabled is false even though the team
        // table sets true: the global x:one table's false outranks the team-wide value.
        assertEquals(20, teamTree.maximumLevel());
        assertFalse(teamTree.enabled());
        // An empty list in the team tree table replaces the inherited ["a"] rather than merging
        // with it.
        assertEquals(List.of(), teamTree.alwaysEnabled());
        assertEquals(LeavePolicy.RESTORE_PERSONAL, teamTree.leavePolicy());
        EffectiveTreeSettings teamDefaults = resolver.resolve(TEAM, "x:two");
        assertEquals(30, teamDefaults.maximumLevel());
        assertEquals(List.of("a"), teamDefaults.alwaysEnabled());
        // A team whose table says enabled = false resolves exactly like no team, and so does a
        // team with no table. OFF_TEAM's minimum_level of 500 is not applied and causes no range
        // failure.
        assertEquals(globalTree, resolver.resolve(OFF_TEAM, "x:one"));
        assertEquals(globalTree, resolver.resolve(UUID.randomUUID(), "x:one"));
    }

    @Test
    void eachBadValueIsRefusedWithItsMessage() throws IOException {
        // Each key is a whole TOML text and each value the exact message expected. Passing the key
        // as the assertion message makes a failure name its case.
        Map<String, String> cases = Map.ofEntries(
                Map.entry("debug = \"yes\"", "debug must be a boolean"),
                Map.entry("global = 1", "global must be a TOML table"),
                Map.entry("[global]\nminimum_level = \"x\"", "minimum_level must be an integer"),
                Map.entry("[global]\nalways_enabled = \"a\"", "always_enabled must be a list of strings"),
                Map.entry("[global]\nalways_disabled = [1]", "always_disabled must contain only strings"),
                Map.entry("[global]\nprogression_scope = 3", "progression_scope must be a string"),
                Map.entry("[global]\non_team_leave = \"stay\"", "Unknown on_team_leave value: stay"),
                Map.entry("[global.trees]\n\"x:one\" = 1", "Tree x:one must be a TOML table"),
                Map.entry("[teams]\nred = 1", "Team red must be a TOML table"),
                Map.entry("[teams.red]\nenabled = true", "Invalid team UUID: red"),
                Map.entry("[global]\nminimum_level = 150", "Invalid effective level range: invalid level range"),
                Map.entry("[global.trees.\"x:one\"]\nmaximum_level = -1", "Invalid effective level range: invalid level range"));
        for (Map.Entry<String, String> entry : cases.entrySet()) {
            ConfigValidationException failure = assertThrows(ConfigValidationException.class, () -> load(entry.getKey()));
            assertEquals(entry.getValue(), failure.getMessage(), entry.getKey());
        }
        // A syntax error gets a message that starts with "Unable to parse " and the file's path.
        ConfigValidationException unparsable = assertThrows(ConfigValidationException.class, () -> load("[global\n"));
        assertTrue(unparsable.getMessage().startsWith("Unable to parse " + folder.resolve("pce.toml")));
    }

    @Test
    void anEmptyFileGivesTheDefaults() throws IOException {
        PceConfig config = load("");
        assertFalse(config.debug());
        // With nothing set, debug is off and any tree without a team resolves to
        // EffectiveTreeSettings.defaults().
        assertEquals(EffectiveTreeSettings.defaults(), new ConfigResolver(config).resolve(null, "x:one"));
    }
}
