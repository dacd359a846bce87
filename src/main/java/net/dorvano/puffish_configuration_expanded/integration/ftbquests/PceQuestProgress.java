/*
 * Pushes a skill-tree progression change into FTB Quests for one player and tree. It looks up the
 * player's team data, first by player and then by UUID. It resubmits each skill-level task that
 * targets that tree, is not yet completed and whose quest the team can start. Nothing happens when
 * no server quest file is loaded or no team data is found, and runtime failures are logged instead
 * of propagated.
 */
package net.dorvano.puffish_configuration_expanded.integration.ftbquests;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.dorvano.puffish_configuration_expanded.PuffishConfigurationExpanded;

public final class PceQuestProgress {
    private PceQuestProgress() {
    }

    public static void onProgressionChanged(ServerPlayer player, String treeId) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            return;
        }

        Optional<TeamData> teamData = file.getTeamData(player);
        if (teamData.isEmpty()) {
            // The lookup by UUID is a fallback for when the player-based lookup yields nothing.
            teamData = Optional.ofNullable(file.getNullableTeamData(player.getUUID()));
        }
        if (teamData.isEmpty()) {
            return;
        }

        TeamData activeTeamData = teamData.get();
        try {
            // Collection and submission both run inside withPlayerContext for this player, so each
            // matching task is submitted with the same team data found above.
            file.withPlayerContext(player, () ->
                    file.collect(PceSkillLevelTask.class, task ->
                            task.targetsTree(treeId)
                                    && !activeTeamData.isCompleted(task)
                                    && activeTeamData.canStartTasks(task.getQuest())
                    ).forEach(task -> task.submitTask(activeTeamData, player))
            );
        } catch (RuntimeException exception) {
            // Any RuntimeException from collecting or submitting tasks is caught here, so the
            // caller's progression change is never interrupted by a quest failure.
            PuffishConfigurationExpanded.LOGGER.error(
                    "Unable to refresh FTB Quests skill-level tasks for {} in tree {}",
                    player.getGameProfile().getName(),
                    treeId,
                    exception
            );
        }
    }
}
