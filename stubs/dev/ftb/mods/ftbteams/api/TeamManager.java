// Stand-in for FTB Teams' team manager of one server: every player has a player team; a player
// creates a party (as its owner), others join and leave it; short names are unique, display names
// may repeat; the last member to leave deletes the party. Each step fires its event.
package dev.ftb.mods.ftbteams.api;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class TeamManager {
    final MinecraftServer server;
    private final Map<UUID, Team> teams = new LinkedHashMap<>();

    TeamManager(MinecraftServer server) {
        this.server = server;
    }

    public Collection<Team> getTeams() {
        return List.copyOf(teams.values());
    }

    public Optional<Team> getTeamByID(UUID id) {
        return Optional.ofNullable(teams.get(id));
    }

    public Optional<Team> getTeamByName(String shortName) {
        return teams.values().stream().filter(team -> team.getShortName().equals(shortName)).findFirst();
    }

    /** The player's party, else their own player team (made on first use, with the player's UUID as its id). */
    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        return Optional.of(party(playerId).orElseGet(() -> teams.computeIfAbsent(playerId, id -> {
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            String name = player == null ? id.toString() : player.getGameProfile().getName();
            return new Team(this, id, true, uniqueShortName(name), name, id);
        })));
    }

    public Team createParty(ServerPlayer owner, String displayName) {
        requireNoParty(owner.getUUID());
        Team party = new Team(this, UUID.randomUUID(), false, uniqueShortName(displayName), displayName, owner.getUUID());
        teams.put(party.getId(), party);
        TeamEvent.CREATED.post(new TeamCreatedEvent(party, owner));
        return party;
    }

    public void joinParty(ServerPlayer player, Team party) {
        requireNoParty(player.getUUID());
        if (party.isPlayerTeam() || !party.isValid()) {
            throw new IllegalArgumentException("Not a party: " + party.getShortName());
        }
        party.members.add(player.getUUID());
        TeamEvent.PLAYER_JOINED_PARTY.post(new PlayerJoinedPartyTeamEvent(party, player));
    }

    /** An owner who leaves hands the party to the next member; the last to leave deletes it. */
    public void leaveParty(UUID playerId) {
        Team party = party(playerId).orElseThrow(() -> new IllegalStateException("Not in a party: " + playerId));
        party.members.remove(playerId);
        boolean deleted = party.members.isEmpty();
        if (!deleted && party.owner.equals(playerId)) {
            party.owner = party.members.iterator().next();
        }
        TeamEvent.PLAYER_LEFT_PARTY.post(new PlayerLeftPartyTeamEvent(party, playerId, server.getPlayerList().getPlayer(playerId), deleted));
        if (deleted) {
            party.valid = false;
            teams.remove(party.getId());
            TeamEvent.DELETED.post(new TeamEvent(party));
        }
    }

    private Optional<Team> party(UUID playerId) {
        return teams.values().stream().filter(team -> !team.isPlayerTeam() && team.members.contains(playerId)).findFirst();
    }

    private void requireNoParty(UUID playerId) {
        if (party(playerId).isPresent()) {
            throw new IllegalStateException("Already in a party: " + playerId);
        }
    }

    private String uniqueShortName(String displayName) {
        String base = displayName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        String name = base;
        for (int suffix = 2; getTeamByName(name).isPresent(); suffix++) {
            name = base + "_" + suffix;
        }
        return name;
    }
}
