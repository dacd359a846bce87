/*
 * Defines an FTB Quests task whose progress is a player's level in one skill tree, capped at a
 * required level. The tree id and required level are saved to NBT, synced over the network and
 * edited through the config group. When trees are known, the editor offers the tree as a choice
 * among the sorted ids. Progress is pulled from PceRuntime whenever the task is submitted, either
 * by FTB Quests on player ticks or by PceQuestProgress after a progression change, and submission
 * only ever raises it.
 */
package net.dorvano.puffish_configuration_expanded.integration.ftbquests;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.dorvano.puffish_configuration_expanded.integration.puffish.PuffishGateway;
import net.dorvano.puffish_configuration_expanded.runtime.PceRuntime;

public final class PceSkillLevelTask extends Task {
    private String treeId = "";
    private int requiredLevel = 1;

    public PceSkillLevelTask(long id, Quest quest) {
        super(id, quest);
        // The empty default id is passed through SkillTreeIdSelector against the current tree
        // list, so a new task starts with whatever tree the selector picks.
        treeId = SkillTreeIdSelector.select(treeId, availableTreeIds());
    }

    @Override
    public TaskType getType() {
        return PceTaskTypes.skillLevel();
    }

    @Override
    public long getMaxProgress() {
        // Max progress equals the required level, so progress counts levels directly; with a
        // required level of 5 the task completes at progress 5.
        return requiredLevel;
    }

    @Override
    public String formatMaxProgress() {
        return Integer.toString(requiredLevel);
    }

    @Override
    public String formatProgress(TeamData teamData, long progress) {
        return Long.toString(progress);
    }

    @Override
    public void writeData(CompoundTag nbt, HolderLookup.Provider provider) {
        super.writeData(nbt, provider);
        nbt.putString("tree", treeId);
        nbt.putInt("level", requiredLevel);
    }

    @Override
    public void readData(CompoundTag nbt, HolderLookup.Provider provider) {
        super.readData(nbt, provider);
        treeId = nbt.getString("tree");
        // Clamps to at least 1, so a missing key (getInt gives 0) or a non-positive stored value
        // never yields a zero max progress; readNetData applies the same clamp.
        requiredLevel = Math.max(1, nbt.getInt("level"));
    }

    @Override
    public void writeNetData(RegistryFriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.writeUtf(treeId);
        buffer.writeVarInt(requiredLevel);
    }

    @Override
    public void readNetData(RegistryFriendlyByteBuf buffer) {
        super.readNetData(buffer);
        treeId = buffer.readUtf();
        requiredLevel = Math.max(1, buffer.readVarInt());
    }

    @Override
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        var treeIds = availableTreeIds();
        // The tree is re-selected against the current list before the editor is built, so the
        // editor opens on the selector's choice.
        treeId = SkillTreeIdSelector.select(treeId, treeIds);
        // With no known trees the id is edited as free text; otherwise it is an enum over the
        // sorted ids that defaults to the first one.
        if (treeIds.isEmpty()) {
            config.addString("tree", treeId, value -> treeId = value, "")
                    .setNameKey("puffish_configuration_expanded.task.tree");
        } else {
            var first = treeIds.getFirst();
            var trees = NameMap.of(first, treeIds)
                    .name(value -> Component.literal(value))
                    .create();
            config.addEnum("tree", treeId, value -> treeId = value, trees, first)
                    .setNameKey("puffish_configuration_expanded.task.tree");
        }
        // The editor limits the level to 1 through Integer.MAX_VALUE with a default of 1, which
        // matches the clamp applied when reading.
        config.addInt("level", requiredLevel, value -> requiredLevel = value, 1, 1, Integer.MAX_VALUE)
                .setNameKey("puffish_configuration_expanded.task.level");
    }

    @Override
    public MutableComponent getAltTitle() {
        return Component.translatable("puffish_configuration_expanded.task.skill_level")
                .append(": ")
                .append(Component.translatable("puffish_configuration_expanded.task.level_value", requiredLevel))
                .append(Component.literal(" (" + treeId + ")").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public int autoSubmitOnPlayerTick() {
        // A non-zero value has FTB Quests submit this task from player ticks, so progress also
        // catches up without a call from PceQuestProgress.
        return 3;
    }

    @Override
    public void submitTask(TeamData teamData, ServerPlayer player, ItemStack craftedItem) {
        // Completed tasks and tasks blocked by quest sequencing are skipped before any tree lookup
        // or runtime call.
        if (teamData.isCompleted(this) || !checkTaskSequence(teamData)) {
            return;
        }
        // The tree is re-selected on every submission and the result is stored in the field, so
        // the saved id can change here; a blank result means no tree can be used.
        treeId = SkillTreeIdSelector.select(treeId, availableTreeIds());
        if (treeId.isBlank()) {
            return;
        }
        try {
            var runtime = PceRuntime.get();
            var resolution = runtime.resolve(player.getUUID(), treeId);
            if (!resolution.settings().enabled()) {
                return;
            }
            var currentLevel = runtime.level(resolution.target(), resolution.settings());
            // Clamps the runtime level into 0..requiredLevel; with requiredLevel 10, a level of 14
            // gives 10 and -2 gives 0.
            var progress = Math.min(requiredLevel, Math.max(0, currentLevel));
            // Progress is only ever raised, so a lower level reported later never reduces what the
            // team already has.
            if (progress > teamData.getProgress(this)) {
                teamData.setProgress(this, progress);
            }
        } catch (IllegalArgumentException | IllegalStateException ignored) {
            // An unresolvable tree or settings leave the progress unchanged.
        }
    }

    /**
     * Any runtime failure from the gateway is treated as no trees, which switches the editor to
     * free-text entry.
     */
    private static List<String> availableTreeIds() {
        try {
            return SkillTreeIdSelector.sorted(new PuffishGateway().treeIds());
        } catch (RuntimeException exception) {
            return List.of();
        }
    }

    /**
     * Exact, case-sensitive match that PceQuestProgress uses to pick the tasks for a changed tree.
     */
    boolean targetsTree(String candidateTreeId) {
        return treeId.equals(candidateTreeId);
    }
}
