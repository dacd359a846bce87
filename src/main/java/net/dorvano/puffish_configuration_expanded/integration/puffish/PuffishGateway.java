/*
 * Bridges this mod's configuration to the skills mod: it reads and writes each player's per-tree
 * total experience and bonus points, exposes level curves, and reconciles forced-on and forced-off
 * skills. Writes run inside synchronizedWrite, which raises a thread-local depth that
 * isSynchronizing reports, so hooks can tell this class's own changes from external ones. In
 * reconcileSkills, stale managed unlocks are undone and disabled skills are locked first. Skills
 * cut off from the graph are then dropped, enabled skills are unlocked with their cost recorded in
 * the ManagedSkillStore, and those costs are granted back as points. Optionally, edge skills are
 * then locked until points left are no longer negative.
 */
package net.dorvano.puffish_configuration_expanded.integration.puffish;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.Skill;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.config.CategoryConfig;
import net.puffish.skillsmod.config.skill.SkillConfig;
import net.dorvano.puffish_configuration_expanded.config.EffectiveTreeSettings;
import net.dorvano.puffish_configuration_expanded.core.InsufficientPointsPolicy;
import net.dorvano.puffish_configuration_expanded.core.ManagedSkillState;
import net.dorvano.puffish_configuration_expanded.core.ManagedSkillStore;
import net.dorvano.puffish_configuration_expanded.core.ProgressionRecord;
import net.dorvano.puffish_configuration_expanded.core.SkillGraphPolicy;
import net.dorvano.puffish_configuration_expanded.mixin.SkillsModAccessor;

public final class PuffishGateway {
	/**
	 * Point source holding the bonus points that read and write carry in a ProgressionRecord.
	 */
	public static final ResourceLocation BONUS_POINT_SOURCE =
			ResourceLocation.fromNamespaceAndPath("puffish_configuration_expanded", "bonus");
	/**
	 * Point source that reconcileSkills sets to the sum of the refunded costs of managed skills,
	 * so forced unlocks cost the player nothing net.
	 */
	public static final ResourceLocation FREE_SKILL_POINT_SOURCE =
			ResourceLocation.fromNamespaceAndPath("puffish_configuration_expanded", "free_skill_refunds");
	// Nesting depth of writes made by this gateway, so its own changes are not treated as external ones.
	private static final ThreadLocal<Integer> SYNCHRONIZATION_DEPTH =
			ThreadLocal.withInitial(() -> 0);

	/**
	 * Empty both when the id does not parse as a resource location and when no category has that
	 * id.
	 */
	public Optional<Category> category(String treeId) {
		ResourceLocation id = ResourceLocation.tryParse(treeId);
		return id == null ? Optional.empty() : SkillsAPI.getCategory(id);
	}

	public List<String> treeIds() {
		return SkillsAPI.streamCategories()
				.map(category -> category.getId().toString())
				.sorted()
				.toList();
	}

	/**
	 * Trees without an experience curve read as 0 total experience, and negative bonus points read
	 * as 0.
	 */
	public ProgressionRecord read(ServerPlayer player, String treeId) {
		Category category = category(treeId).orElseThrow(() ->
				new IllegalArgumentException("Unknown tree: " + treeId));
		int total = category.getExperience()
				.map(experience -> experience.getTotal(player))
				.orElse(0);
		int bonus = category.getPoints(player, BONUS_POINT_SOURCE);
		return new ProgressionRecord(total, Math.max(0, bonus));
	}

	public void write(ServerPlayer player, String treeId, ProgressionRecord record) {
		Category category = category(treeId).orElseThrow(() ->
				new IllegalArgumentException("Unknown tree: " + treeId));
		// Bonus points are set silently, and the whole write counts as synchronizing, so the
		// setExperience hook does not report it as an external change.
		synchronizedWrite(() -> {
			category.getExperience().ifPresent(experience ->
					experience.setTotal(player, record.totalExperience()));
			category.setPointsSilently(player, BONUS_POINT_SOURCE, record.bonusPoints());
		});
	}

	public PuffishExperienceCurve curve(String treeId) {
		return category(treeId)
				.flatMap(Category::getExperience)
				.map(PuffishExperienceCurve::new)
				.orElseThrow(() -> new IllegalArgumentException("Tree has no experience curve: " + treeId));
	}

	public void reconcileSkills(
			ServerPlayer player,
			String treeId,
			EffectiveTreeSettings settings,
			ManagedSkillStore store) {
		Category category = category(treeId).orElseThrow(() ->
				new IllegalArgumentException("Unknown tree: " + treeId));
		Set<String> alwaysDisabled = new HashSet<>(settings.alwaysDisabled());
		Set<String> alwaysEnabled = new HashSet<>(settings.alwaysEnabled());
		// A skill listed in both sets counts as disabled.
		alwaysEnabled.removeAll(alwaysDisabled);
		// Copy taken before any store change, so the loops below see the managed state as it was
		// on entry.
		Map<String, ManagedSkillState> snapshot =
				new HashMap<>(store.managedSkills(player.getUUID(), treeId));
		synchronizedWrite(() -> {
			// Releases managed skills that are no longer forced on: only those the player did not
			// buy are locked, and every such entry leaves the store.
			for (Map.Entry<String, ManagedSkillState> previous : snapshot.entrySet()) {
				if (alwaysEnabled.contains(previous.getKey())) {
					continue;
				}
				category.getSkill(previous.getKey()).ifPresent(skill -> {
					if (!previous.getValue().personallyPurchased()
							&& skill.getState(player) == Skill.State.UNLOCKED) {
						skill.lock(player);
					}
				});
				store.removeManagedSkill(player.getUUID(), treeId, previous.getKey());
			}

			for (String skillId : alwaysDisabled) {
				category.getSkill(skillId).ifPresent(skill -> {
					if (skill.getState(player) == Skill.State.UNLOCKED) {
						skill.lock(player);
					}
				});
				store.removeManagedSkill(player.getUUID(), treeId, skillId);
			}

			// Locks unlocked skills the graph policy reports as disconnected, passing the
			// always-enabled ids along to it.
			categoryConfig(treeId).ifPresent(config ->
					revokeDisconnected(player, category, config, alwaysEnabled));

			for (String skillId : alwaysEnabled) {
				Skill skill = category.getSkill(skillId).orElse(null);
				if (skill == null) {
					continue;
				}
				ManagedSkillState managed = snapshot.get(skillId);
				// First time this skill is managed, so its cost is measured from spent points. If
				// it was bought, spent 12 before and 7 after locking gives a refund of 5. If it
				// was not, 7 before and 12 after unlocking also gives 5.
				if (managed == null) {
					boolean personallyPurchased = skill.getState(player) == Skill.State.UNLOCKED;
					int before = category.getSpentPoints(player);
					if (personallyPurchased) {
						skill.lock(player);
					}
					int withoutSkill = category.getSpentPoints(player);
					skill.unlock(player);
					int withSkill = category.getSpentPoints(player);
					int refundedCost = personallyPurchased
							? Math.max(0, before - withoutSkill)
							: Math.max(0, withSkill - withoutSkill);
					managed = new ManagedSkillState(personallyPurchased, refundedCost);
					store.putManagedSkill(player.getUUID(), treeId, skillId, managed);
				} else if (skill.getState(player) != Skill.State.UNLOCKED) {
					skill.unlock(player);
				}
			}

			// Summed from the store after this pass, so entries removed above no longer count.
			int freePoints = store.managedSkills(player.getUUID(), treeId).values().stream()
					.mapToInt(ManagedSkillState::refundedCost)
					.sum();
			category.setPointsSilently(player, FREE_SKILL_POINT_SOURCE, freePoints);

			if (settings.insufficientPointsPolicy()
					== InsufficientPointsPolicy.REVOKE_RANDOM_EDGE_SKILLS) {
				categoryConfig(treeId).ifPresent(config ->
						revokeUntilSolvent(player, category, config, alwaysEnabled, store, treeId));
			}
		});
	}

	/**
	 * Reads the mod's internal CategoryConfig through the accessor mixin, and is empty for an
	 * unparsable id.
	 */
	private Optional<CategoryConfig> categoryConfig(String treeId) {
		ResourceLocation id = ResourceLocation.tryParse(treeId);
		return id == null
				? Optional.empty()
				: ((SkillsModAccessor) SkillsMod.getInstance()).pce$getCategory(id);
	}

	/**
	 * Repeats until a pass locks nothing, because locking one skill can cut off others that were
	 * only reachable through it.
	 */
	private static void revokeDisconnected(
			ServerPlayer player,
			Category category,
			CategoryConfig config,
			Set<String> alwaysEnabled) {
		boolean changed;
		do {
			changed = false;
			Set<String> unlocked = unlockedIds(player, category);
			Set<String> removed = policy(config).disconnected(unlocked, alwaysEnabled);
			for (Skill skill : category.streamUnlockedSkills(player).toList()) {
				if (removed.contains(skill.getId())) {
					skill.lock(player);
					changed = true;
				}
			}
		} while (changed);
	}

	/**
	 * Locks one removable edge skill per pass while points left stay negative. It returns early
	 * when no candidate remains, so points can still end negative.
	 */
	private static void revokeUntilSolvent(
			ServerPlayer player,
			Category category,
			CategoryConfig config,
			Set<String> alwaysEnabled,
			ManagedSkillStore store,
			String treeId) {
		while (category.getPointsLeft(player) < 0) {
			// Sorting fixes the order, so a given seed always selects the same skill.
			List<String> candidates = category.streamUnlockedSkills(player)
					.map(Skill::getId)
					.filter(policy(config).removableEdges(unlockedIds(player, category), alwaysEnabled)::contains)
					.sorted()
					.toList();
			if (candidates.isEmpty()) {
				return;
			}
			// Deterministic pick per player, tree and revocation count.
			long counter = store.nextRevocationCounter(player.getUUID(), treeId);
			// Mixing in the store's counter lets each revocation land on a different index, and
			// floorMod keeps a negative seed within the list bounds.
			long seed = player.getUUID().getMostSignificantBits()
					^ player.getUUID().getLeastSignificantBits()
					^ treeId.hashCode()
					^ counter * -7046029254386353131L;
			String selected = candidates.get(Math.floorMod(seed, candidates.size()));
			category.getSkill(selected).ifPresent(skill -> skill.lock(player));
		}
	}

	private static Set<String> unlockedIds(ServerPlayer player, Category category) {
		return category.streamUnlockedSkills(player)
				.map(Skill::getId)
				.collect(Collectors.toSet());
	}

	/**
	 * Builds the graph from the config, using skills flagged as root and the normal connections as
	 * edges that carry their bidirectional flag.
	 */
	private static SkillGraphPolicy policy(CategoryConfig config) {
		Set<String> roots = config.skills().getAll().stream()
				.filter(SkillConfig::isRoot)
				.map(SkillConfig::id)
				.collect(Collectors.toSet());
		List<SkillGraphPolicy.Edge> edges = config.connections().normal().getAll().stream()
				.map(connection -> new SkillGraphPolicy.Edge(
						connection.skillAId(),
						connection.skillBId(),
						connection.bidirectional()))
				.toList();
		return new SkillGraphPolicy(roots, edges);
	}

	public static boolean isSynchronizing() {
		return SYNCHRONIZATION_DEPTH.get() > 0;
	}

	/**
	 * Nested calls only increment the depth. The outermost call removes the thread-local value in
	 * finally, so the depth is restored even when the action throws.
	 */
	private static void synchronizedWrite(Runnable action) {
		SYNCHRONIZATION_DEPTH.set(SYNCHRONIZATION_DEPTH.get() + 1);
		try {
			action.run();
		} finally {
			int remaining = SYNCHRONIZATION_DEPTH.get() - 1;
			if (remaining == 0) {
				SYNCHRONIZATION_DEPTH.remove();
			} else {
				SYNCHRONIZATION_DEPTH.set(remaining);
			}
		}
	}
}
