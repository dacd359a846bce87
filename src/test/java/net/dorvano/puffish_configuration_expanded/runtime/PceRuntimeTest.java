/*
 * Tests PceRuntime on a TestGame server: records seeded from Pufferfish at login under a maximum
 * level, global versus personal scope, Pufferfish's own experience changes flowing into records,
 * reloads that apply a new maximum or reject a bad file, saved data surviving a restart, and the
 * mod's GameTests. Experience is read both from the stored record, through stored, and from
 * Pufferfish, through xp, so a test can tell where a change landed.
 */
package net.dorvano.puffish_configuration_expanded.runtime;

import static net.dorvano.puffish_configuration_expanded.TestGame.TREE;
import static net.dorvano.puffish_configuration_expanded.TestGame.xp;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.SkillsMod;
import net.dorvano.puffish_configuration_expanded.TestGame;
import net.dorvano.puffish_configuration_expanded.config.PceConfigManager;
import net.dorvano.puffish_configuration_expanded.core.ManagedSkillState;
import net.dorvano.puffish_configuration_expanded.core.ProgressionRecord;
import net.dorvano.puffish_configuration_expanded.core.ProgressionTarget;
import net.dorvano.puffish_configuration_expanded.persistence.PceSavedData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PceRuntimeTest {
    @TempDir
    Path folder;

    private static int stored(ServerPlayer player) {
        // Reads the player's personal record, not the experience Pufferfish shows.
        return PceRuntime.get().record(ProgressionTarget.personal(player.getUUID(), TREE)).totalExperience();
    }

    @Test
    void loginSeedsTheRecordFromPufferfishClampedToTheMaximumLevel() throws IOException {
        // maximum_level 3 caps experience at 300 here, so Alex's 420 is clamped at login in both
        // the record and Pufferfish, while Steve's 120 is below the cap and unchanged.
        TestGame game = TestGame.start(folder, "[global]\nmaximum_level = 3\n");
        ServerPlayer alex = game.join("Alex", 420);
        ServerPlayer steve = game.join("Steve", 120);

        assertEquals(300, stored(alex));
        assertEquals(300, xp(alex));
        assertEquals(120, stored(steve));
        assertEquals(120, xp(steve));
    }

    @Test
    void globalScopeSharesOneRecordAndPersonalScopeKeepsPlayersApart() throws IOException {
        Map<String, Integer> steveAfterLogin = new HashMap<>();
        // Each scope gets its own folder and server; under global Steve, joining after Alex, takes
        // the shared 250, under personal he keeps his own 120.
        for (String scope : new String[] {"global", "personal"}) {
            TestGame game = TestGame.start(folder.resolve(scope), "[global]\nprogression_scope = \"" + scope + "\"\n");
            game.join("Alex", 250);
            steveAfterLogin.put(scope, xp(game.join("Steve", 120)));
            game.server.stop();
        }
        assertEquals(Map.of("global", 250, "personal", 120), steveAfterLogin);
    }

    @Test
    void pufferfishsOwnXpChangesAreStoredClampedAndSharedButTheModsWritesAreNotReported() throws IOException {
        TestGame game = TestGame.start(folder, "[global]\nprogression_scope = \"global\"\nmaximum_level = 3\n");
        ServerPlayer alex = game.join("Alex");
        ServerPlayer steve = game.join("Steve");

        // A change made by Pufferfish itself is clamped to 300, stored in the global record and
        // pushed to both players.
        SkillsMod.getInstance().setExperience(alex, ResourceLocation.parse(TREE), 420);
        assertEquals(new ProgressionRecord(300, 0), PceRuntime.get().record(ProgressionTarget.global(TREE)));
        assertEquals(300, xp(alex));
        assertEquals(300, xp(steve));

        // After reloading without the global scope line, setting the global record to 150 reaches
        // Alex's Pufferfish experience but leaves his personal record at 300, so the mod's own
        // write was not reported back as a Pufferfish change.
        TestGame.writeConfig("[global]\nmaximum_level = 3\n");
        game.console("pce reload");
        game.console("pce xp set global " + TREE + " 150");
        assertEquals(150, xp(alex));
        assertEquals(300, stored(alex));
    }

    @Test
    void reloadAppliesANewMaximumAndABadFileKeepsThePreviousConfiguration() throws IOException {
        TestGame game = TestGame.start(folder, null);
        ServerPlayer alex = game.join("Alex");
        // Without a maximum, 500 is stored as is; the reload with maximum_level 3 then clamps both
        // record and Pufferfish to 300.
        SkillsMod.getInstance().setExperience(alex, ResourceLocation.parse(TREE), 500);
        assertEquals(500, stored(alex));

        TestGame.writeConfig("[global]\nmaximum_level = 3\n");
        assertEquals("Configuration reloaded successfully", game.console("pce reload"));
        assertEquals(300, stored(alex));
        assertEquals(300, xp(alex));

        // An unknown tree ID and then an unknown skill ID are rejected with a message, and the
        // maximum of 3 loaded before stays in force.
        TestGame.writeConfig("[global.trees.\"nosuch:tree\"]\nmaximum_level = 9\n");
        assertEquals("Unknown Puffish skill tree IDs: [nosuch:tree]", game.console("pce reload"));
        TestGame.writeConfig("[global]\nalways_enabled = [\"zz\"]\n");
        assertEquals("Unknown skill IDs in " + TREE + ": [zz]", game.console("pce reload"));
        assertEquals(3, PceConfigManager.getInstance().current().global().maximumLevel());
    }

    @Test
    void savedDataSurvivesARestartAndAnEntryWithAnUnknownScopeIsDroppedAlone() throws IOException {
        TestGame game = TestGame.start(folder, null);
        ServerPlayer alex = game.join("Alex");
        // A global record of 250 with 2 bonus points, one managed skill and one counter step,
        // which returned 0, are saved before the stop.
        game.console("pce xp set global " + TREE + " 250");
        game.console("pce points set global " + TREE + " 2");
        PceSavedData data = PceSavedData.get(game.server);
        data.putManagedSkill(alex.getUUID(), TREE, "c", new ManagedSkillState(false, 3));
        data.nextRevocationCounter(alex.getUUID(), TREE);
        game.server.stop();

        // Adds a GUILD entry, an unknown scope, to the records list under data in the saved file,
        // which the restart reads back.
        Path file = folder.resolve("world/data/puffish_configuration_expanded.dat");
        CompoundTag root = NbtIo.readCompressed(file);
        CompoundTag broken = new CompoundTag();
        broken.putString("scope", "GUILD");
        broken.putString("tree", TREE);
        root.getCompound("data").getList("records", Tag.TAG_COMPOUND).add(broken);
        NbtIo.writeCompressed(root, file);
        game.restart();

        data = PceSavedData.get(game.server);
        assertEquals(new ProgressionRecord(250, 2), data.get(ProgressionTarget.global(TREE)));
        // Two targets remain, the global record and one other, while the GUILD entry is dropped.
        assertEquals(2, data.targets().size());
        assertEquals(Map.of("c", new ManagedSkillState(false, 3)), data.managedSkills(alex.getUUID(), TREE));
        // The counter resumes at 1 after the single step taken before the restart.
        assertEquals(1, data.nextRevocationCounter(alex.getUUID(), TREE));
    }

    @Test
    void theGameTestsRegisteredByTheModRunAndPass() throws IOException {
        TestGame game = TestGame.start(folder, null);

        // runAll maps each GameTest to a value; both of the two registered tests must give null,
        // which marks a pass here.
        Map<String, String> results = GameTestRunner.runAll(game.server.overworld());
        assertEquals(Arrays.asList(null, null), results.values().stream().toList());
        assertEquals(2, results.size());
    }
}
