package net.dorvano.puffish_configuration_expanded.command;

import static net.dorvano.puffish_configuration_expanded.TestGame.TREE;
import static net.dorvano.puffish_configuration_expanded.TestGame.xp;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import net.dorvano.puffish_configuration_expanded.TestGame;
import net.dorvano.puffish_configuration_expanded.core.ProgressionRecord;
import net.dorvano.puffish_configuration_expanded.core.ProgressionTarget;
import net.dorvano.puffish_configuration_expanded.runtime.PceRuntime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PceCommandsTest {
    @TempDir
    Path folder;

    @Test
    void aGlobalXpCommandChangesTheGlobalRecordAndEveryPlayersPufferfishXp() throws IOException {
        TestGame game = TestGame.start(folder, null);
        ServerPlayer alex = game.join("Alex");
        ServerPlayer steve = game.join("Steve");

        assertEquals("add 250 xp for global " + TREE + "; applied 250, resulting total 250",
                game.console("pce xp add global " + TREE + " 250"));
        assertEquals(new ProgressionRecord(250, 0), PceRuntime.get().record(ProgressionTarget.global(TREE)));
        assertEquals(250, xp(alex));
        assertEquals(250, xp(steve));
    }
}
