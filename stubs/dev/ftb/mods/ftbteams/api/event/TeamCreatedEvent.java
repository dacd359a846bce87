// Stand-in for FTB Teams' TeamCreatedEvent: a player created a team.
package dev.ftb.mods.ftbteams.api.event;

import java.util.UUID;

import dev.ftb.mods.ftbteams.api.Team;

import net.minecraft.server.level.ServerPlayer;

/**
 * Carries the created team and the player who created it.
 */
public class TeamCreatedEvent extends TeamEvent {
    private final ServerPlayer creator;

    public TeamCreatedEvent(Team team, ServerPlayer creator) {
        super(team);
        this.creator = creator;
    }

    public ServerPlayer getCreator() {
        return creator;
    }

    public UUID getCreatorId() {
        return creator.getUUID();
    }
}
