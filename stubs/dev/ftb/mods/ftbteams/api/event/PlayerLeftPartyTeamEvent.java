// Stand-in for FTB Teams' PlayerLeftPartyTeamEvent: a player left a party (null player when
// offline); the flag tells whether the party was deleted by it.
package dev.ftb.mods.ftbteams.api.event;

import java.util.UUID;

import dev.ftb.mods.ftbteams.api.Team;

import net.minecraft.server.level.ServerPlayer;

public class PlayerLeftPartyTeamEvent extends TeamEvent {
    private final UUID playerId;
    private final ServerPlayer player;
    private final boolean teamDeleted;

    public PlayerLeftPartyTeamEvent(Team team, UUID playerId, ServerPlayer player, boolean teamDeleted) {
        super(team);
        this.playerId = playerId;
        this.player = player;
        this.teamDeleted = teamDeleted;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean getTeamDeleted() {
        return teamDeleted;
    }
}
