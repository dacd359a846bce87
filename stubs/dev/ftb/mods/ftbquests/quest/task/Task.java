// Stand-in for FTB Quests' Task: progress up to a maximum, submitted for a team.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public abstract class Task extends QuestObject {
    protected Task(long id, Quest quest) {
        super(id, quest);
    }

    public abstract TaskType getType();

    public abstract void submitTask(TeamData teamData, ServerPlayer player, ItemStack craftedItem);

    @Override
    protected ResourceLocation getTypeId() {
        return getType().getId();
    }

    public long getMaxProgress() {
        return 1;
    }

    public String formatMaxProgress() {
        return Long.toString(getMaxProgress());
    }

    public String formatProgress(TeamData teamData, long progress) {
        return Long.toString(progress);
    }

    /** Every how many ticks a player tick submits this task; 0 for never. */
    public int autoSubmitOnPlayerTick() {
        return 0;
    }

    public void submitTask(TeamData teamData, ServerPlayer player) {
        submitTask(teamData, player, ItemStack.EMPTY);
    }

    public boolean checkTaskSequence(TeamData teamData) {
        return teamData.canStartTasks(getQuest());
    }
}
