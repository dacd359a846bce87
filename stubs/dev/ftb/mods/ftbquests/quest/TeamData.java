// Stand-in for FTB Quests' TeamData: one FTB team's progress per task and its members' claimed rewards.
package dev.ftb.mods.ftbquests.quest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.server.level.ServerPlayer;

public final class TeamData {
    private final Map<Long, Long> progress = new HashMap<>();
    private final Set<Map.Entry<UUID, Long>> claimed = new HashSet<>();

    public long getProgress(Task task) {
        return progress.getOrDefault(task.getId(), 0L);
    }

    /** Kept between 0 and the task's maximum. */
    public void setProgress(Task task, long value) {
        progress.put(task.getId(), Math.max(0L, Math.min(task.getMaxProgress(), value)));
    }

    public boolean isCompleted(Task task) {
        return getProgress(task) >= task.getMaxProgress();
    }

    public boolean isCompleted(Quest quest) {
        return quest.getTasks().stream().allMatch(this::isCompleted);
    }

    /** Quests here have no dependencies, so each can be started. */
    public boolean canStartTasks(Quest quest) {
        return true;
    }

    /** A member claims a reward of a completed quest, once; false when it cannot be claimed. */
    public boolean claimReward(ServerPlayer player, Reward reward, boolean notify) {
        if (!isCompleted(reward.getQuest()) || !claimed.add(Map.entry(player.getUUID(), reward.getId()))) {
            return false;
        }
        reward.claim(player, notify);
        return true;
    }
}
