/*
 * Runs in-world game tests against the PceRuntime singleton and the server's Brigadier dispatcher.
 * One test checks that Puffish loaded the pce_test:test tree and that the FTB Quests reward type
 * is registered. The other first only parses every combination of value type, mutation and target,
 * to prove the namespaced tree id is consumed whole. It then executes global commands and reads
 * the runtime's record back to confirm the point and whole-level changes. Both tests use the TREE
 * id.
 */
package net.dorvano.puffish_configuration_expanded.gametest;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.dorvano.puffish_configuration_expanded.core.ProgressionTarget;
import net.dorvano.puffish_configuration_expanded.integration.ftbquests.PceRewardTypes;
import net.dorvano.puffish_configuration_expanded.integration.puffish.PuffishExperienceCurve;
import net.dorvano.puffish_configuration_expanded.runtime.PceRuntime;

/**
 * Registers the tests under this mod id; the next annotation turns off class-name prefixing, so
 * each test's template resolves as plain "empty" in its namespace.
 */
@GameTestHolder("puffish_configuration_expanded")
@PrefixGameTestTemplate(false)
public final class PceGameTests {
	/**
	 * Namespaced tree id containing a colon, used both in command strings and in ProgressionTarget
	 * lookups; it must name a tree that Puffish loads.
	 */
	private static final String TREE = "pce_test:test";

	private PceGameTests() {
	}

	@GameTest(templateNamespace = "puffish_configuration_expanded", template = "empty")
	public static void integrationsLoad(final GameTestHelper helper) {
		final PceRuntime runtime = PceRuntime.get();
		// Fails the test when Puffish has no category for TREE.
		helper.assertTrue(runtime.puffish().category(TREE).isPresent(), "PCE test tree was not loaded by Puffish");
		// Throws IllegalStateException unless PceRewardTypes.register has already run, which fails
		// this test.
		PceRewardTypes.skillTree();
		helper.succeed();
	}

	@GameTest(templateNamespace = "puffish_configuration_expanded", template = "empty")
	public static void namespacedTreeIdsParseForEveryMutationScope(final GameTestHelper helper) {
		final MinecraftServer server = helper.getLevel().getServer();
		final CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
		final CommandSourceStack source = server.createCommandSourceStack();
		// Covers 3 value types × 3 mutations × 2 targets = 18 command strings, each only parsed
		// here and never executed.
		for (final String valueType : List.of("xp", "points", "whole_levels")) {
			for (final String mutation : List.of("add", "set", "remove")) {
				// The team target adds the two words "team Blue" before the tree id.
				for (final String target : List.of("global", "team Blue")) {
					final String command = "pce " + valueType + " " + mutation + " " + target + " " + TREE + " 1";
					final ParseResults<CommandSourceStack> parsed = dispatcher.parse(command, source);
					// Leftover input means parsing stopped early; a tree argument that stopped at
					// the colon would leave ":test 1".
					helper.assertTrue(parsed.getReader().getRemaining().isEmpty(), "Command left trailing input: " + command + " -> " + parsed.getReader().getRemaining());
					helper.assertTrue(parsed.getExceptions().isEmpty(), "Command did not parse: " + command);
				}
			}
		}
		final ProgressionTarget target = ProgressionTarget.global(TREE);
		// Reads the current bonus points so the check is relative: with 5 before, adding 2 must
		// leave 7.
		final int before = PceRuntime.get().record(target).bonusPoints();
		try {
			final int result = dispatcher.execute("pce points add global " + TREE + " 2", source);
			final int after = PceRuntime.get().record(target).bonusPoints();
			// The executed command must return 1.
			helper.assertTrue(result == 1, "Global points command did not report success");
			helper.assertTrue(after == before + 2, "Global points command did not add two points");
			final PuffishExperienceCurve curve = PceRuntime.get().puffish().curve(TREE);
			// Starts XP 40 above the total needed for level 2, so each whole-level change is
			// checked by whether that extra 40 survives.
			final int initialExperience = curve.totalExperienceForLevel(2) + 40;
			dispatcher.execute("pce xp set global " + TREE + " " + initialExperience, source);
			dispatcher.execute("pce whole_levels add global " + TREE + " 2", source);
			// Level 2 plus 2 is level 4, so the expected total is the level-4 threshold plus the
			// same 40.
			helper.assertTrue(PceRuntime.get().record(target).totalExperience() == curve.totalExperienceForLevel(4) + 40, "Whole-level add did not preserve within-level XP");
			dispatcher.execute("pce whole_levels remove global " + TREE + " 1", source);
			// Level 4 minus 1 is level 3, again plus 40.
			helper.assertTrue(PceRuntime.get().record(target).totalExperience() == curve.totalExperienceForLevel(3) + 40, "Whole-level remove did not preserve within-level XP");
			dispatcher.execute("pce whole_levels set global " + TREE + " 4", source);
			// Setting level 4 from level 3 must land on the level-4 threshold plus 40.
			helper.assertTrue(PceRuntime.get().record(target).totalExperience() == curve.totalExperienceForLevel(4) + 40, "Whole-level set did not preserve within-level XP");
			helper.succeed();
		} catch (final CommandSyntaxException exception) {
			// Any executed command that throws CommandSyntaxException ends the test here as a
			// failure.
			helper.fail("Global points command failed to execute: " + exception.getMessage());
		}
	}
}
