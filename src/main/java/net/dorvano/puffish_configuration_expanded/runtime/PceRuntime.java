/*
 * Coordinates this mod's server-side progression through a single instance that exists between
 * start and stop. For a player and tree, resolve picks the configured settings and a personal,
 * team or global target. Stored records are seeded lazily from Puffish state, changed through
 * ProgressionService or the reward service, and then pushed back to every online player sharing
 * the target. All of these share the one saved-data store, so team and login events keep the
 * stored and live views in step.
 */
package net.dorvano.puffish_configuration_expanded.runtime;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.puffish.skillsmod.api.Category;
import net.dorvano.puffish_configuration_expanded.config.ConfigResolver;
import net.dorvano.puffish_configuration_expanded.config.ConfigValidationException;
import net.dorvano.puffish_configuration_expanded.config.EffectiveTreeSettings;
import net.dorvano.puffish_configuration_expanded.config.PceConfig;
import net.dorvano.puffish_configuration_expanded.config.PceConfigManager;
import net.dorvano.puffish_configuration_expanded.core.LeavePolicy;
import net.dorvano.puffish_configuration_expanded.core.Mutation;
import net.dorvano.puffish_configuration_expanded.core.ProgressionRecord;
import net.dorvano.puffish_configuration_expanded.core.ProgressionScope;
import net.dorvano.puffish_configuration_expanded.core.ProgressionService;
import net.dorvano.puffish_configuration_expanded.core.ProgressionTarget;
import net.dorvano.puffish_configuration_expanded.core.SkillTreeReward;
import net.dorvano.puffish_configuration_expanded.core.SkillTreeRewardService;
import net.dorvano.puffish_configuration_expanded.core.TreeRules;
import net.dorvano.puffish_configuration_expanded.integration.ftbquests.PceQuestProgress;
import net.dorvano.puffish_configuration_expanded.integration.ftbteams.FtbTeamsFacade;
import net.dorvano.puffish_configuration_expanded.integration.puffish.PuffishGateway;
import net.dorvano.puffish_configuration_expanded.persistence.PceSavedData;

public final class PceRuntime {
	/**
	 * Volatile so threads reading get or ifAvailable see the latest start or stop.
	 */
	private static volatile PceRuntime instance;

	private final MinecraftServer server;
	private final PceSavedData store;
	private final ProgressionService progression;
	private final SkillTreeRewardService rewards;
	private final PuffishGateway puffish;
	private final FtbTeamsFacade teams;

	private PceRuntime(MinecraftServer server) {
		this.server = Objects.requireNonNull(server, "server");
		// The store must exist first because progression wraps it and rewards wraps progression.
		this.store = PceSavedData.get(server);
		this.progression = new ProgressionService(store);
		this.rewards = new SkillTreeRewardService(progression);
		this.puffish = new PuffishGateway();
		this.teams = new FtbTeamsFacade();
	}

	public static void start(MinecraftServer server) {
		instance = new PceRuntime(server);
	}

	public static void stop() {
		instance = null;
	}

	public static PceRuntime get() {
		PceRuntime value = instance;
		// Outside a started server this throws rather than returning null.
		if (value == null) {
			throw new IllegalStateException("PCE server runtime is not available");
		}
		return value;
	}

	/**
	 * Silently does nothing when no runtime is running, which suits event handlers that may fire
	 * before start.
	 */
	public static void ifAvailable(Consumer<PceRuntime> action) {
		PceRuntime value = instance;
		if (value != null) {
			action.accept(value);
		}
	}

	public PuffishGateway puffish() {
		return puffish;
	}

	public FtbTeamsFacade teams() {
		return teams;
	}

	public ProgressionRecord record(ProgressionTarget target) {
		return progression.record(target);
	}

	public ProgressionRecord mutateExperience(
			ProgressionTarget target, Mutation mutation, int amount, EffectiveTreeSettings settings) {
		// Rules combine the tree's Puffish curve with the configured level bounds, and the result
		// is then pushed to every online player sharing the target.
		ProgressionRecord updated = progression.mutateExperience(
				target, mutation, amount, rules(target.treeId(), settings));
		synchronize(target, updated);
		return updated;
	}

	public ProgressionRecord mutatePoints(ProgressionTarget target, Mutation mutation, int amount) {
		ProgressionRecord updated = progression.mutateBonusPoints(target, mutation, amount);
		synchronize(target, updated);
		return updated;
	}

	public ProgressionRecord mutateWholeLevels(
			ProgressionTarget target, Mutation mutation, int amount, EffectiveTreeSettings settings) {
		ProgressionRecord updated = progression.mutateWholeLevels(
				target, mutation, amount, rules(target.treeId(), settings));
		synchronize(target, updated);
		return updated;
	}

	public int level(ProgressionTarget target, EffectiveTreeSettings settings) {
		return progression.level(target, rules(target.treeId(), settings));
	}

	public ProgressionRecord grant(ServerPlayer player, SkillTreeReward reward) {
		Resolution resolution = resolve(player.getUUID(), reward.treeId());
		// Seeding before the reward means it is applied on top of existing progress instead of an
		// absent record.
		ensureInitialized(player, resolution.target());
		ProgressionRecord updated = rewards.grant(
				resolution.target(), reward, rules(reward.treeId(), resolution.settings()));
		synchronize(resolution.target(), updated);
		return updated;
	}

	public void playerLoggedIn(ServerPlayer player) {
		for (String treeId : puffish.treeIds()) {
			Resolution resolution = resolve(player.getUUID(), treeId);
			if (!resolution.settings().enabled()) {
				continue;
			}
			ensureInitialized(player, resolution.target());
			ProgressionRecord current = progression.record(resolution.target());
			// Stored experience is clamped to the current level bounds and saved only when that
			// changes it, for example after the configured maximum level is lowered.
			int clamped = rules(treeId, resolution.settings())
					.clampExperience(current.totalExperience());
			if (clamped != current.totalExperience()) {
				current = current.withTotalExperience(clamped);
				store.put(resolution.target(), current);
			}
			// Only this player is written here, not the other players who share the target.
			puffish.write(player, treeId, current);
			puffish.reconcileSkills(player, treeId, resolution.settings(), store);
		}
	}

	public void resynchronizeOnlinePlayers() {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			// Repeats the full login pass for each player who is online.
			playerLoggedIn(player);
		}
	}

	public void teamCreated(UUID teamId, UUID creatorId, ServerPlayer creator) {
		for (String treeId : puffish.treeIds()) {
			EffectiveTreeSettings settings = settings(teamId, treeId);
			// Only enabled trees with team scope get a team record, seeded from the creator.
			if (settings.enabled() && settings.progressionScope() == ProgressionScope.TEAM) {
				ensureTeamInitialized(teamId, creatorId, creator, treeId);
			}
		}
	}

	public void playerJoinedTeam(UUID teamId, UUID playerId, ServerPlayer player) {
		// With no known owner the joining player's own progress becomes the seed.
		UUID ownerId = teams.owner(teamId).orElse(playerId);
		for (String treeId : puffish.treeIds()) {
			EffectiveTreeSettings settings = settings(teamId, treeId);
			if (settings.enabled() && settings.progressionScope() == ProgressionScope.TEAM) {
				ensureTeamInitialized(teamId, ownerId, player, treeId);
				// The joining player's Puffish view is replaced by the team's progress.
				puffish.write(player, treeId, store.get(ProgressionTarget.team(teamId, treeId)));
			}
		}
	}

	public void playerLeftTeam(UUID teamId, UUID playerId, ServerPlayer player, boolean teamDeleted) {
		for (String treeId : puffish.treeIds()) {
			ProgressionTarget team = ProgressionTarget.team(teamId, treeId);
			EffectiveTreeSettings settings = settings(teamId, treeId);
			// Trees with no team record or no longer team-scoped are left untouched.
			if (!store.contains(team) || settings.progressionScope() != ProgressionScope.TEAM) {
				continue;
			}
			if (settings.leavePolicy() == LeavePolicy.RETAIN) {
				// RETAIN overwrites any earlier personal record with the team's progress.
				store.put(ProgressionTarget.personal(playerId, treeId), store.get(team));
			}
			if (player != null) {
				ProgressionTarget personal = ProgressionTarget.personal(playerId, treeId);
				// Without RETAIN the player keeps a stored personal record, or gets one seeded
				// from what Puffish currently holds for them.
				if (!store.contains(personal)) {
					store.put(personal, puffish.read(player, treeId));
				}
				puffish.write(player, treeId, store.get(personal));
			}
		}
		// Deletion runs after the loop so the team records are still readable while members are
		// moved out.
		if (teamDeleted) {
			deleteTeam(teamId);
		}
	}

	public void deleteTeam(UUID teamId) {
		// Removes every tree's team record for this team id.
		store.targets().stream()
				.filter(target -> target.scope() == ProgressionScope.TEAM)
				.filter(target -> teamId.equals(target.ownerId()))
				.toList()
				.forEach(store::remove);
	}

	public void onExternalExperienceChanged(ServerPlayer player, String treeId, int totalExperience) {
		Resolution resolution = resolve(player.getUUID(), treeId);
		if (!resolution.settings().enabled()) {
			return;
		}
		// When nothing is stored yet, the Puffish read supplies bonus points so only experience is
		// replaced.
		ProgressionRecord current = store.contains(resolution.target())
				? store.get(resolution.target())
				: puffish.read(player, treeId);
		ProgressionRecord updated = current.withTotalExperience(
				rules(treeId, resolution.settings()).clampExperience(totalExperience));
		// For a team target, one member's Puffish change is stored and then pushed to all online
		// members.
		store.put(resolution.target(), updated);
		synchronize(resolution.target(), updated);
	}

	public void reconcileSkillRules(ServerPlayer player, String treeId) {
		Resolution resolution = resolve(player.getUUID(), treeId);
		if (resolution.settings().enabled()) {
			puffish.reconcileSkills(player, treeId, resolution.settings(), store);
		}
	}

	public Resolution resolve(UUID playerId, String treeId) {
		UUID teamId = teams.teamIdForPlayer(playerId).orElse(null);
		EffectiveTreeSettings settings = PceConfigManager.getInstance().resolver().resolve(teamId, treeId);
		// Team scope falls back to a personal target for a player without a team.
		ProgressionTarget target = switch (settings.progressionScope()) {
			case PERSONAL -> ProgressionTarget.personal(playerId, treeId);
			case GLOBAL -> ProgressionTarget.global(treeId);
			case TEAM -> teamId == null
					? ProgressionTarget.personal(playerId, treeId)
					: ProgressionTarget.team(teamId, treeId);
		};
		return new Resolution(target, settings);
	}

	public EffectiveTreeSettings settings(UUID teamId, String treeId) {
		return PceConfigManager.getInstance().resolver().resolve(teamId, treeId);
	}

	public void validateConfig(PceConfig candidate) {
		// Unknown tree ids in either the global or any team section reject the whole candidate; a
		// config naming a tree Puffish lacks fails with that id listed.
		HashSet<String> knownTrees = new HashSet<>(puffish.treeIds());
		HashSet<String> configuredTrees = new HashSet<>(candidate.globalTrees().keySet());
		candidate.teams().values().forEach(team -> configuredTrees.addAll(team.trees().keySet()));
		configuredTrees.removeAll(knownTrees);
		if (!configuredTrees.isEmpty()) {
			throw new ConfigValidationException("Unknown Puffish skill tree IDs: " + configuredTrees);
		}

		ConfigResolver resolver = new ConfigResolver(candidate);
		// Team overrides are checked only for teams that currently exist, while the global
		// settings are checked for every known tree.
		Set<UUID> activeTeams = teams.teams().stream()
				.map(FtbTeamsFacade.TeamRef::id)
				.collect(Collectors.toSet());
		for (String treeId : knownTrees) {
			validateSkills(treeId, resolver.resolve(null, treeId));
			for (UUID teamId : candidate.teams().keySet()) {
				if (activeTeams.contains(teamId)) {
					validateSkills(treeId, resolver.resolve(teamId, treeId));
				}
			}
		}
	}

	private void validateSkills(String treeId, EffectiveTreeSettings settings) {
		// Relies on each tree from treeIds having a category; otherwise orElseThrow throws
		// NoSuchElementException.
		Category category = puffish.category(treeId).orElseThrow();
		// Always-enabled and always-disabled ids are checked together, each reported once.
		List<String> unknown = Stream.concat(settings.alwaysEnabled().stream(), settings.alwaysDisabled().stream())
				.distinct()
				.filter(skill -> category.getSkill(skill).isEmpty())
				.toList();
		if (!unknown.isEmpty()) {
			throw new ConfigValidationException("Unknown skill IDs in " + treeId + ": " + unknown);
		}
	}

	private TreeRules rules(String treeId, EffectiveTreeSettings settings) {
		// Built fresh on every call so it reflects the current curve and settings.
		return new TreeRules(puffish.curve(treeId), settings.minimumLevel(), settings.maximumLevel());
	}

	private void ensureInitialized(ServerPlayer source, ProgressionTarget target) {
		if (store.contains(target)) {
			return;
		}
		switch (target.scope()) {
			case PERSONAL -> store.put(target, puffish.read(source, target.treeId()));
			case GLOBAL -> initializeGlobal(source, target);
			// For team targets the owner id is the team id; the team's owner is looked up, falling
			// back to the source player.
			case TEAM -> ensureTeamInitialized(
					target.ownerId(), teams.owner(target.ownerId()).orElse(source.getUUID()), source, target.treeId());
		}
	}

	private void ensureTeamInitialized(UUID teamId, UUID ownerId, ServerPlayer fallback, String treeId) {
		ProgressionTarget target = ProgressionTarget.team(teamId, treeId);
		// Seeding order: existing team record, then the owner's stored personal record, then the
		// owner's live Puffish state if online, else the fallback player's.
		if (store.contains(target)) {
			return;
		}
		ProgressionTarget ownerPersonal = ProgressionTarget.personal(ownerId, treeId);
		if (store.contains(ownerPersonal)) {
			store.put(target, store.get(ownerPersonal));
			return;
		}
		ServerPlayer owner = server.getPlayerList().getPlayer(ownerId);
		store.put(target, puffish.read(owner == null ? fallback : owner, treeId));
	}

	// Seeds global progression with the highest stored non-global values for the tree,
	// or with the fallback player's current progress if none exist.
	private void initializeGlobal(ServerPlayer fallback, ProgressionTarget target) {
		// -1 marks that no candidate was found, since stored values are never negative.
		int highestExperience = -1;
		int highestPoints = -1;
		for (ProgressionTarget candidate : store.targets()) {
			if (candidate.scope() == ProgressionScope.GLOBAL
					|| !candidate.treeId().equals(target.treeId())) {
				continue;
			}
			ProgressionRecord record = store.get(candidate);
			// Each field takes its own maximum, so personal (100 experience, 2 points) and team
			// (50, 5) records seed global as (100, 5).
			highestExperience = Math.max(highestExperience, record.totalExperience());
			highestPoints = Math.max(highestPoints, record.bonusPoints());
		}
		if (highestExperience < 0) {
			store.put(target, puffish.read(fallback, target.treeId()));
		} else {
			store.put(target, new ProgressionRecord(highestExperience, highestPoints));
		}
	}

	private void synchronize(ProgressionTarget target, ProgressionRecord record) {
		// Recipients are the owner if online for personal, everyone online for global, and online
		// members for team.
		Collection<ServerPlayer> players = switch (target.scope()) {
			case PERSONAL -> {
				ServerPlayer player = server.getPlayerList().getPlayer(target.ownerId());
				yield player == null ? List.of() : List.of(player);
			}
			case GLOBAL -> server.getPlayerList().getPlayers();
			case TEAM -> teams.onlineMembers(target.ownerId());
		};
		for (ServerPlayer player : players) {
			puffish.write(player, target.treeId(), record);
			// Settings are resolved per player, so each recipient's skills follow their own team's
			// overrides.
			Resolution resolution = resolve(player.getUUID(), target.treeId());
			puffish.reconcileSkills(player, target.treeId(), resolution.settings(), store);
			// Skill-level quest tasks see the new level at once, not only on the next tick.
			if (ModList.get().isLoaded("ftbquests")) {
				PceQuestProgress.onProgressionChanged(player, target.treeId());
			}
		}
	}

	public record Resolution(ProgressionTarget target, EffectiveTreeSettings settings) {
	}
}
