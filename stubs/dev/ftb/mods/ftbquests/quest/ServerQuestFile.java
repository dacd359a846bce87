// Stand-in for FTB Quests' server quest file: quests built from NBT through the type registries,
// team data per FTB team, and the player tick that submits the tasks that ask for it.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.stream.Stream;

import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ServerQuestFile {
    /** The file of the running server, null while none runs. */
    public static ServerQuestFile INSTANCE;

    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};
    private final List<Quest> quests = new ArrayList<>();
    private final Map<UUID, TeamData> teamData = new HashMap<>();

    /** Builds a quest as loading a quest file does: each task and reward made by the type its "type" names, then read from its NBT. */
    public Quest addQuest(CompoundTag nbt) {
        Quest quest = new Quest();
        build(nbt.getList("tasks", Tag.TAG_COMPOUND), quest.getTasks(), (type, id) ->
                Objects.requireNonNull(TaskTypes.TYPES.get(type), "Unknown task type " + type).createTask(id, quest));
        build(nbt.getList("rewards", Tag.TAG_COMPOUND), quest.getRewards(), (type, id) ->
                Objects.requireNonNull(RewardTypes.TYPES.get(type), "Unknown reward type " + type).createReward(id, quest));
        quests.add(quest);
        return quest;
    }

    private <T extends QuestObject> void build(ListTag list, List<? super T> into, BiFunction<ResourceLocation, Long, T> factory) {
        for (Tag raw : list) {
            CompoundTag data = (CompoundTag) raw;
            T object = factory.apply(ResourceLocation.parse(data.getString("type")), data.getLong("id"));
            object.readData(data, registries);
            into.add(object);
        }
    }

    /** The data of the player's FTB team: their party, else their own player team. */
    public Optional<TeamData> getTeamData(ServerPlayer player) {
        return FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID())
                .map(team -> teamData.computeIfAbsent(team.getId(), id -> new TeamData()));
    }

    public TeamData getNullableTeamData(UUID teamId) {
        return teamData.get(teamId);
    }

    public void withPlayerContext(ServerPlayer player, Runnable action) {
        action.run();
    }

    public <T> List<T> collect(Class<T> type, Predicate<T> filter) {
        return quests.stream()
                .flatMap(quest -> Stream.concat(quest.getTasks().stream(), quest.getRewards().stream()))
                .filter(type::isInstance)
                .map(type::cast)
                .filter(filter)
                .toList();
    }

    /** On the ticks a task asks for, it is submitted for the player's team while it is incomplete. */
    public void onPlayerTick(ServerPlayer player, int tickCount) {
        getTeamData(player).ifPresent(data -> collect(Task.class, task -> task.autoSubmitOnPlayerTick() > 0
                && tickCount % task.autoSubmitOnPlayerTick() == 0
                && !data.isCompleted(task)
                && data.canStartTasks(task.getQuest()))
                .forEach(task -> task.submitTask(data, player)));
    }
}
