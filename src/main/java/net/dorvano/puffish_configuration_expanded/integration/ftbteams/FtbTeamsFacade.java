/*
 * Wraps the FTB Teams API so that callers get empty results instead of API calls when FTB Teams is
 * absent or its manager is not loaded. Listing teams, looking up a player's team and resolving
 * names all exclude personal player teams and return TeamRef records holding an id, a short name
 * and a display name. The id-based member and owner lookups do not filter by team type. resolve
 * returns a TeamResolution so that callers can tell one match from none or several.
 */
package net.dorvano.puffish_configuration_expanded.integration.ftbteams;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public final class FtbTeamsFacade {
	public boolean available() {
		// Short-circuit order checks that the mod is loaded before FTBTeamsAPI is consulted at
		// all.
		return ModList.get().isLoaded("ftbteams") && FTBTeamsAPI.api() != null && FTBTeamsAPI.api().isManagerLoaded();
	}

	public Optional<UUID> teamIdForPlayer(final UUID playerId) {
		if (!available()) {
			return Optional.empty();
		}
		// A player whose only team is their personal team yields an empty result.
		return FTBTeamsAPI.api().getManager().getTeamForPlayerID(playerId)
			.filter(team -> !team.isPlayerTeam())
			.map(Team::getId);
	}

	public List<TeamRef> teams() {
		if (!available()) {
			return List.of();
		}
		// Keeps only valid party teams, sorted by short name ignoring case, so alpha comes before
		// Bravo.
		return FTBTeamsAPI.api().getManager().getTeams().stream()
			.filter(Team::isValid)
			.filter(team -> !team.isPlayerTeam())
			.map(FtbTeamsFacade::ref)
			.sorted((left, right) -> left.shortName().compareToIgnoreCase(right.shortName()))
			.toList();
	}

	public TeamResolution resolve(final String input) {
		if (!available()) {
			return new TeamResolution(List.of());
		}
		try {
			// Input shaped like a UUID is looked up by id only; an unknown id gives no matches and
			// never falls through to name matching.
			final UUID id = UUID.fromString(input);
			return FTBTeamsAPI.api().getManager().getTeamByID(id)
				.filter(team -> !team.isPlayerTeam())
				.map(team -> new TeamResolution(List.of(ref(team))))
				.orElseGet(() -> new TeamResolution(List.of()));
		} catch (IllegalArgumentException e) {
			// Input that is not a UUID tries an exact short-name lookup first, then display names
			// ignoring case, which can match several teams.
			Optional<Team> shortName = FTBTeamsAPI.api().getManager().getTeamByName(input)
				.filter(team -> !team.isPlayerTeam());
			if (shortName.isPresent()) {
				return new TeamResolution(List.of(ref(shortName.orElseThrow())));
			}
			final List<TeamRef> matches = FTBTeamsAPI.api().getManager().getTeams().stream()
				.filter(team -> !team.isPlayerTeam())
				.filter(team -> team.getProperty(TeamProperties.DISPLAY_NAME).equalsIgnoreCase(input))
				.map(FtbTeamsFacade::ref)
				.toList();
			// Two teams that are both displayed as Blue give two matches, so unique() returns
			// false.
			return new TeamResolution(matches);
		}
	}

	public Collection<ServerPlayer> onlineMembers(final UUID teamId) {
		if (!available()) {
			return List.of();
		}
		// An unknown team id gives an empty collection.
		return FTBTeamsAPI.api().getManager().getTeamByID(teamId)
			.<Collection<ServerPlayer>>map(Team::getOnlineMembers)
			.orElse(List.of());
	}

	public Collection<UUID> members(final UUID teamId) {
		if (!available()) {
			return List.of();
		}
		return FTBTeamsAPI.api().getManager().getTeamByID(teamId)
			.<Collection<UUID>>map(Team::getMembers)
			.orElse(List.of());
	}

	public Optional<UUID> owner(final UUID teamId) {
		if (!available()) {
			return Optional.empty();
		}
		return FTBTeamsAPI.api().getManager().getTeamByID(teamId).map(Team::getOwner);
	}

	private static TeamRef ref(final Team team) {
		return new TeamRef(team.getId(), team.getShortName(), team.getProperty(TeamProperties.DISPLAY_NAME));
	}

	public record TeamRef(UUID id, String shortName, String displayName) {}

	public record TeamResolution(List<TeamRef> matches) {
		public TeamResolution {
			// Copies the matches into an unmodifiable list, so later changes to the caller's list
			// do not reach this record.
			matches = List.copyOf(matches);
		}

		public boolean unique() {
			return matches.size() == 1;
		}
	}
}
