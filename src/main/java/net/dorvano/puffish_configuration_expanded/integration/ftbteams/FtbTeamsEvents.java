/*
 * Subscribes the runtime to FTB Teams lifecycle events once. Team creation, party joins and
 * leaves, and team deletion are each forwarded through PceRuntime.ifAvailable.
 */
package net.dorvano.puffish_configuration_expanded.integration.ftbteams;

import dev.ftb.mods.ftbteams.api.event.TeamEvent;

import net.dorvano.puffish_configuration_expanded.runtime.PceRuntime;

public final class FtbTeamsEvents {
	private static boolean registered;

	private FtbTeamsEvents() {
	}

	public static void register() {
		if (registered) {
			return;
		}
		// Set before subscribing, so a second register call adds no duplicate listeners.
		registered = true;
		TeamEvent.CREATED.register(event -> {
			// Personal player teams are skipped on creation and deletion; the join and leave
			// listeners pass every event on without this check.
			if (!event.getTeam().isPlayerTeam()) {
				PceRuntime.ifAvailable(runtime -> runtime.teamCreated(event.getTeam().getId(), event.getCreatorId(), event.getCreator()));
			}
		});
		TeamEvent.PLAYER_JOINED_PARTY.register(event -> PceRuntime.ifAvailable(runtime -> runtime.playerJoinedTeam(event.getTeam().getId(), event.getPlayer().getUUID(), event.getPlayer())));
		TeamEvent.PLAYER_LEFT_PARTY.register(event -> PceRuntime.ifAvailable(runtime -> runtime.playerLeftTeam(event.getTeam().getId(), event.getPlayerId(), event.getPlayer(), event.getTeamDeleted())));
		TeamEvent.DELETED.register(event -> {
			if (!event.getTeam().isPlayerTeam()) {
				PceRuntime.ifAvailable(runtime -> runtime.deleteTeam(event.getTeam().getId()));
			}
		});
	}
}
