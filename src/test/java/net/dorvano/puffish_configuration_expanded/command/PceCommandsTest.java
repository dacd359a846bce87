/*
 * Drives the pce xp, points and whole_levels commands through the server's command dispatcher,
 * then checks two things: the feedback text and the stored global record for the test tree. Each
 * test starts a TestGame in its own temporary folder. Feedback has the form "<action> <amount>
 * <kind> for global <tree>; applied <delta>, resulting total <total>", where applied is the change
 * actually made after clamping, not the amount asked for.
 */
package net.dorvano.puffish_configuration_expanded.command;

import static net.dorvano.puffish_configuration_expanded.TestGame.TREE;
import static net.dorvano.puffish_configuration_expanded.TestGame.xp;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.dorvano.puffish_configuration_expanded.TestGame;
import net.dorvano.puffish_configuration_expanded.core.ProgressionRecord;
import net.dorvano.puffish_configuration_expanded.core.ProgressionTarget;
import net.dorvano.puffish_configuration_expanded.runtime.PceRuntime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PceCommandsTest {
    /**
     * The global record of the test tree, which every command here targets and which the tests
     * read back through PceRuntime.
     */
    private static final ProgressionTarget GLOBAL = ProgressionTarget.global(TREE);

    @TempDir
    Path folder;

    @Test
    void aGlobalXpCommandChangesTheGlobalRecordAndEveryPlayersPufferfishXp() throws IOException {
        TestGame game = TestGame.start(folder, null);
        ServerPlayer alex = game.join("Alex");
        ServerPlayer steve = game.join("Steve");

        assertEquals("add 250 xp for global " + TREE + "; applied 250, resulting total 250",
                game.console("pce xp add global " + TREE + " 250"));
        assertEquals(new ProgressionRecord(250, 0), PceRuntime.get().record(GLOBAL));
        assertEquals(250, xp(alex));
        assertEquals(250, xp(steve));
    }

    @Test
    void everyValueAndMutationClampsToTheLevelBounds() throws IOException {
        // With 100 XP a level, levels 1 to 5 bound XP to 100..500. Each step below starts from the
        // previous one's result, so the order of the list matters.
        TestGame game = TestGame.start(folder, "[global]\nminimum_level = 1\nmaximum_level = 5\n");
        // Trace: 250 minus 400 floors at 100, so the applied change is -150. 9999 caps at 500
        // (+400). Points remove 5 from 3 stops at 0. From 250 XP (level 2 plus 50), one whole
        // level gives 350 (level 3). Removing 5 stops at level 1 (150 XP, -2). Setting level 4
        // gives 450.
        List<String[]> steps = List.of(
                new String[] {"xp add 250", "applied 250, resulting total 250"},
                new String[] {"xp remove 400", "applied -150, resulting total 100"},
                new String[] {"xp set 9999", "applied 400, resulting total 500"},
                new String[] {"xp set 250", "applied -250, resulting total 250"},
                new String[] {"points add 3", "applied 3, resulting total 3"},
                new String[] {"points remove 5", "applied -3, resulting total 0"},
                new String[] {"points set 7", "applied 7, resulting total 7"},
                new String[] {"whole_levels add 1", "applied 1, resulting total 3"},
                new String[] {"whole_levels remove 5", "applied -2, resulting total 1"},
                new String[] {"whole_levels set 4", "applied 3, resulting total 4"});
        for (String[] step : steps) {
            // Each step reads "<kind> <action> <amount>". It is reordered into the command line,
            // and into the expected feedback, which puts the action first.
            String[] words = step[0].split(" ");
            assertEquals(words[1] + " " + words[2] + " " + words[0] + " for global " + TREE + "; " + step[1],
                    game.console("pce " + words[0] + " " + words[1] + " global " + TREE + " " + words[2]));
        }
        // Whole levels keep the 50 XP made into the level, but not past the maximum level.
        assertEquals(new ProgressionRecord(450, 7), PceRuntime.get().record(GLOBAL));
        // 450 XP is level 4 plus 50. Three more levels would be 750, which caps at the level-5
        // total of 500, while the 7 points stay untouched.
        game.console("pce whole_levels add global " + TREE + " 3");
        assertEquals(new ProgressionRecord(500, 7), PceRuntime.get().record(GLOBAL));
    }

    @Test
    void refusedCommandsChangeNothing() throws IOException {
        TestGame game = TestGame.start(folder, null);
        // Alex has permission level 0 and Steve level 2. Only Steve's source reaches the command,
        // and his command line shows that a leading slash is accepted.
        ServerPlayer player = game.join(game.player("Alex", 0));
        ServerPlayer operator = game.join(game.player("Steve", 2));

        // The negative amount is refused by the integer argument's lower bound of 0, before the
        // command body runs.
        assertEquals("Integer must not be less than 0, found -5", game.console("pce xp add global " + TREE + " -5"));
        assertEquals("Unknown Puffish skill tree: nosuch:tree", game.console("pce xp add global nosuch:tree 5"));
        assertEquals("Unknown command at position 0: pce xp add global " + TREE + " 5",
                game.run(player.createCommandSourceStack(), "pce xp add global " + TREE + " 5"));
        // None of the three refused commands changed the global record.
        assertEquals(ProgressionRecord.EMPTY, PceRuntime.get().record(GLOBAL));
        assertEquals("add 5 xp for global " + TREE + "; applied 5, resulting total 5",
                game.run(operator.createCommandSourceStack(), "/pce xp add global " + TREE + " 5"));
    }

    @Test
    void afterTheServerStopsACommandFailsInsteadOfRunning() throws IOException {
        TestGame game = TestGame.start(folder, null);
        // Once the server is stopped, the runtime is unavailable. The command reports this as its
        // feedback rather than touching any record.
        game.server.stop();

        assertEquals("PCE server runtime is not available", game.console("pce xp add global " + TREE + " 5"));
    }
}
