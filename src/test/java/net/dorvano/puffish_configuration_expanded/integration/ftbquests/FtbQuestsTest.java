/*
 * Tests the FTB Quests integration on a running TestGame. skill_tree rewards grant XP, points or
 * levels to the claiming player's record, and skill_level tasks follow the tree level. The test
 * also covers the NBT and network round trips of these objects, their editor config groups, and
 * SkillTreeIdSelector. Quest objects are written as NBT, given ids from a static counter, and
 * turned into quests by ServerQuestFile.
 */
package net.dorvano.puffish_configuration_expanded.integration.ftbquests;

import static net.dorvano.puffish_configuration_expanded.TestGame.TREE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.config.CategoryConfig;
import net.dorvano.puffish_configuration_expanded.TestGame;
import net.dorvano.puffish_configuration_expanded.core.ProgressionRecord;
import net.dorvano.puffish_configuration_expanded.core.ProgressionTarget;
import net.dorvano.puffish_configuration_expanded.runtime.PceRuntime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtbQuestsTest {
    @TempDir
    Path folder;

    /** Loads a second tree, pce_test:other, which sorts first, so the test tree is never what a new object picks. */
    private static TestGame start(Path folder, String config) throws IOException {
        // The test tree is passed again alongside the copy so both stay loaded. The copy reuses
        // the test tree's skills, connections and experience curve.
        TestGame game = TestGame.start(folder, config);
        CategoryConfig test = TestGame.testTree();
        SkillsMod.getInstance().loadCategories(test, new CategoryConfig(
                ResourceLocation.parse("pce_test:other"), test.skills(), test.connections(), test.experience()));
        return game;
    }

    /**
     * Static, so ids keep rising across every quest built in the run and never repeat between
     * tests.
     */
    private static long nextId = 1;

    private static CompoundTag object(String type, String tree, String kind, int amountOrLevel) {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("type", "puffish_configuration_expanded:" + type);
        nbt.putString("tree", tree);
        // A null kind builds skill_level task data with a level. Otherwise it builds skill_tree
        // reward data with a kind and an amount.
        if (kind == null) {
            nbt.putInt("level", amountOrLevel);
        } else {
            nbt.putString("kind", kind);
            nbt.putInt("amount", amountOrLevel);
        }
        return nbt;
    }

    /** A quest as a quest file holds it, each object with an id of its own. */
    private static Quest quest(String list, CompoundTag... objects) {
        ListTag entries = new ListTag();
        for (CompoundTag entry : objects) {
            entry.putLong("id", nextId++);
            entries.add(entry);
        }
        CompoundTag quest = new CompoundTag();
        quest.put(list, entries);
        return ServerQuestFile.INSTANCE.addQuest(quest);
    }

    /** The titles of the copies its NBT (through the quest file) and its network data make. */
    private static List<String> copies(QuestObject object, QuestObject blank) {
        // The NBT copy becomes a new quest in the quest file with a fresh id. The network copy is
        // read into the blank object the caller supplies.
        CompoundTag nbt = new CompoundTag();
        object.writeData(nbt, null);
        QuestObject fromNbt = object instanceof Task ? quest("tasks", nbt).getTasks().getFirst() : quest("rewards", nbt).getRewards().getFirst();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        object.writeNetData(buffer);
        blank.readNetData(buffer);
        return List.of(fromNbt.getAltTitle().getString(), blank.getAltTitle().getString());
    }

    @Test
    void claimedRewardsGrowTheResolvedRecordAndSurviveTheirRoundTrips() throws IOException {
        TestGame game = start(folder, null);
        ServerPlayer alex = game.join("Alex");
        // gone:tree is not loaded, so that reward falls back to the first sorted tree,
        // pce_test:other, which receives the 5 points.
        Quest quest = quest("rewards", object("skill_tree", TREE, "experience", 250), object("skill_tree", TREE, "points", 2),
                object("skill_tree", TREE, "levels", 1), object("skill_tree", "gone:tree", "points", 5));
        TeamData team = ServerQuestFile.INSTANCE.getTeamData(alex).orElseThrow();
        quest.getRewards().forEach(reward -> assertTrue(team.claimReward(alex, reward, true)));

        // 250 XP plus one whole level is 350 (level 3 plus 50), and the 2 points sit alongside it.
        assertEquals(new ProgressionRecord(350, 2), PceRuntime.get().record(ProgressionTarget.personal(alex.getUUID(), TREE)));
        assertEquals(new ProgressionRecord(0, 5), PceRuntime.get().record(ProgressionTarget.personal(alex.getUUID(), "pce_test:other")));
        assertEquals("puffish_configuration_expanded.reward.skill_tree: +250 experience (" + TREE + ")", alex.getMessages().getFirst().getString());
        Reward points = quest.getRewards().get(1);
        assertEquals(Collections.nCopies(2, points.getAltTitle().getString()), copies(points, PceRewardTypes.skillTree().createReward(9, quest)));

        ConfigGroup editor = new ConfigGroup();
        points.fillConfigGroup(editor);
        // Tree options are listed sorted. Kind offers three choices. Amount refuses 0 and accepts
        // 7, which then shows as the button text.
        assertEquals(List.of("pce_test:other", TREE), editor.get("tree").getOptions());
        assertEquals(3, editor.get("kind").getOptions().size());
        assertFalse(editor.<Integer>get("amount").setValue(0));
        assertTrue(editor.<Integer>get("amount").setValue(7));
        assertEquals("+7", points.getButtonText());

        // Loading no categories leaves no tree to grant into, so the claim sends the player a red
        // refusal instead of a grant.
        SkillsMod.getInstance().loadCategories();
        points.claim(alex, true);
        MutableComponent refusal = (MutableComponent) alex.getMessages().getLast();
        assertTrue(refusal.getString().startsWith("Unable to grant skill-tree reward: "));
        assertEquals(ChatFormatting.RED, refusal.getStyle());
    }

    @Test
    void aSkillLevelTaskFollowsTheLevelOnTicksAndRightAfterACommandAndNeverLosesProgress() throws IOException {
        TestGame game = start(folder, "[global]\nprogression_scope = \"global\"\n");
        // Alex's 100 XP is written straight into Pufferfish progress, so the task only sees level
        // 1 after server ticks.
        ServerPlayer alex = game.join("Alex", 100);
        Task task = quest("tasks", object("skill_level", TREE, null, 3)).getTasks().getFirst();
        TeamData team = ServerQuestFile.INSTANCE.getTeamData(alex).orElseThrow();

        for (int tick = 0; tick < 3; tick++) {
            game.server.tick();
        }
        assertEquals(1, team.getProgress(task));
        // The command updates the task at once, without a tick. The later remove lowers the level,
        // but the task keeps 2, because its progress never goes back down.
        game.console("pce xp add global " + TREE + " 100");
        assertEquals(2, team.getProgress(task));
        game.console("pce xp remove global " + TREE + " 200");
        assertEquals(2, team.getProgress(task));
        game.console("pce xp add global " + TREE + " 900");
        assertTrue(team.isCompleted(task));

        assertEquals(Collections.nCopies(2, task.getAltTitle().getString()), copies(task, PceTaskTypes.skillLevel().createTask(9, task.getQuest())));
        ConfigGroup editor = new ConfigGroup();
        task.fillConfigGroup(editor);
        assertEquals(List.of("pce_test:other", TREE), editor.get("tree").getOptions());
        // A level of 0 is refused for the task, just as an amount of 0 is for the reward.
        assertFalse(editor.<Integer>get("level").setValue(0));
    }

    @Test
    void theSelectorKeepsAnAvailableIdElseTakesTheFirstSortedOne() {
        // The selector keeps an id that is still available and otherwise takes the first in sorted
        // order. With nothing available and a null id it gives "". With a null list it keeps the
        // id as given. sorted drops null and blank entries and duplicates.
        assertEquals("a", SkillTreeIdSelector.select("b", List.of("c", "a")));
        assertEquals("c", SkillTreeIdSelector.select("c", List.of("c", "a")));
        assertEquals("", SkillTreeIdSelector.select(null, List.of()));
        assertEquals("gone", SkillTreeIdSelector.select("gone", null));
        assertEquals(List.of("a", "b"), SkillTreeIdSelector.sorted(Arrays.asList("b", null, " ", "a", "b")));
    }
}
