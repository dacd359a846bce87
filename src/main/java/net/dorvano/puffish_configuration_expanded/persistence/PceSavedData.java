/*
 * Keeps this mod's progression records, managed-skill states and per player-and-tree revocation
 * counters in one saved-data object stored with the overworld. The maps are filled by load when
 * data exists on disk and written back whole by save. Every mutator that changes a map calls
 * setDirty so the game persists it. Global records are keyed without an owner, and save and load
 * both rely on that.
 */
package net.dorvano.puffish_configuration_expanded.persistence;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.dorvano.puffish_configuration_expanded.core.ManagedSkillState;
import net.dorvano.puffish_configuration_expanded.core.ManagedSkillStore;
import net.dorvano.puffish_configuration_expanded.core.ProgressionRecord;
import net.dorvano.puffish_configuration_expanded.core.ProgressionScope;
import net.dorvano.puffish_configuration_expanded.core.ProgressionStore;
import net.dorvano.puffish_configuration_expanded.core.ProgressionTarget;

public final class PceSavedData extends SavedData implements ProgressionStore, ManagedSkillStore {
	private static final String DATA_NAME = "puffish_configuration_expanded";
	private static final int SCHEMA_VERSION = 1;

	/**
	 * Lets the data storage build an empty instance or parse one from disk with load.
	 */
	private static final Factory<PceSavedData> FACTORY =
			new Factory<>(PceSavedData::new, PceSavedData::load, DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

	private final Map<ProgressionTarget, ProgressionRecord> records = new HashMap<>();
	private final Map<PlayerSkillKey, ManagedSkillState> managedSkills = new HashMap<>();
	private final Map<PlayerTreeKey, Long> revocationCounters = new HashMap<>();

	public static PceSavedData get(MinecraftServer server) {
		// Returns the instance already held by the overworld storage under DATA_NAME, loading or
		// creating it on first access.
		return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
	}

	public static PceSavedData load(CompoundTag root, HolderLookup.Provider provider) {
		PceSavedData data = new PceSavedData();
		ListTag entries = root.getList("records", Tag.TAG_COMPOUND);
		for (Tag rawEntry : entries) {
			CompoundTag entry = (CompoundTag) rawEntry;
			try {
				ProgressionScope scope = ProgressionScope.valueOf(entry.getString("scope"));
				// Global targets carry no owner, matching save, which writes the owner key only
				// when it is non-null.
				UUID owner = scope == ProgressionScope.GLOBAL ? null : entry.getUUID("owner");
				ProgressionTarget target = new ProgressionTarget(scope, owner, entry.getString("tree"));
				// Negative stored values are clamped, so an entry holding -5 experience loads as
				// 0.
				ProgressionRecord record = new ProgressionRecord(
						Math.max(0, entry.getInt("experience")),
						Math.max(0, entry.getInt("bonus_points")));
				data.records.put(target, record);
			} catch (IllegalArgumentException ignored) {
			}
		}
		ListTag managed = root.getList("managed_skills", Tag.TAG_COMPOUND);
		for (Tag rawEntry : managed) {
			CompoundTag entry = (CompoundTag) rawEntry;
			try {
				PlayerSkillKey key = new PlayerSkillKey(
						entry.getUUID("player"), entry.getString("tree"), entry.getString("skill"));
				data.managedSkills.put(key, new ManagedSkillState(
						entry.getBoolean("purchased"), Math.max(0, entry.getInt("refund"))));
			} catch (IllegalArgumentException ignored) {
			}
		}
		ListTag counters = root.getList("revocation_counters", Tag.TAG_COMPOUND);
		for (Tag rawEntry : counters) {
			CompoundTag entry = (CompoundTag) rawEntry;
			try {
				data.revocationCounters.put(
						new PlayerTreeKey(entry.getUUID("player"), entry.getString("tree")),
						Math.max(0L, entry.getLong("counter")));
			} catch (IllegalArgumentException ignored) {
			}
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag root, HolderLookup.Provider provider) {
		// The schema version is written alongside the three lists, which each hold one compound
		// per map entry.
		root.putInt("schema_version", SCHEMA_VERSION);
		ListTag entries = new ListTag();
		records.forEach((target, record) -> {
			CompoundTag entry = new CompoundTag();
			entry.putString("scope", target.scope().name());
			if (target.ownerId() != null) {
				entry.putUUID("owner", target.ownerId());
			}
			entry.putString("tree", target.treeId());
			entry.putInt("experience", record.totalExperience());
			entry.putInt("bonus_points", record.bonusPoints());
			entries.add(entry);
		});
		root.put("records", entries);
		ListTag managed = new ListTag();
		managedSkills.forEach((key, state) -> {
			CompoundTag entry = new CompoundTag();
			entry.putUUID("player", key.playerId());
			entry.putString("tree", key.treeId());
			entry.putString("skill", key.skillId());
			entry.putBoolean("purchased", state.personallyPurchased());
			entry.putInt("refund", state.refundedCost());
			managed.add(entry);
		});
		root.put("managed_skills", managed);
		ListTag counters = new ListTag();
		revocationCounters.forEach((key, counter) -> {
			CompoundTag entry = new CompoundTag();
			entry.putUUID("player", key.playerId());
			entry.putString("tree", key.treeId());
			entry.putLong("counter", counter);
			counters.add(entry);
		});
		root.put("revocation_counters", counters);
		return root;
	}

	@Override
	public ProgressionRecord get(ProgressionTarget target) {
		// An absent target yields ProgressionRecord.EMPTY without storing it; use contains to tell
		// absence apart from a stored empty record.
		return records.getOrDefault(target, ProgressionRecord.EMPTY);
	}

	@Override
	public void put(ProgressionTarget target, ProgressionRecord record) {
		records.put(target, record);
		// Marks the data dirty even if the same record was stored again.
		setDirty();
	}

	@Override
	public boolean contains(ProgressionTarget target) {
		return records.containsKey(target);
	}

	@Override
	public void remove(ProgressionTarget target) {
		// Only a removal that actually dropped an entry marks the data dirty.
		if (records.remove(target) != null) {
			setDirty();
		}
	}

	@Override
	public Set<ProgressionTarget> targets() {
		// A snapshot copy, so callers may remove targets while walking the result.
		return Set.copyOf(records.keySet());
	}

	@Override
	public Map<String, ManagedSkillState> managedSkills(UUID playerId, String treeId) {
		HashMap<String, ManagedSkillState> result = new HashMap<>();
		// Scans every managed entry, since the map is keyed by player, tree and skill together.
		managedSkills.forEach((key, state) -> {
			if (key.playerId().equals(playerId) && key.treeId().equals(treeId)) {
				result.put(key.skillId(), state);
			}
		});
		// The returned map is unmodifiable and detached from later store changes.
		return Map.copyOf(result);
	}

	@Override
	public void putManagedSkill(UUID playerId, String treeId, String skillId, ManagedSkillState state) {
		managedSkills.put(new PlayerSkillKey(playerId, treeId, skillId), state);
		setDirty();
	}

	@Override
	public void removeManagedSkill(UUID playerId, String treeId, String skillId) {
		if (managedSkills.remove(new PlayerSkillKey(playerId, treeId, skillId)) != null) {
			setDirty();
		}
	}

	// Returns the current counter value and stores the incremented one.
	@Override
	public long nextRevocationCounter(UUID playerId, String treeId) {
		// The first call for a pair returns 0 and stores 1; the next returns 1 and stores 2.
		PlayerTreeKey key = new PlayerTreeKey(playerId, treeId);
		long current = revocationCounters.getOrDefault(key, 0L);
		revocationCounters.put(key, current + 1L);
		setDirty();
		return current;
	}

	/**
	 * Record equality and hashing make these usable as composite map keys.
	 */
	private record PlayerSkillKey(UUID playerId, String treeId, String skillId) {
	}

	private record PlayerTreeKey(UUID playerId, String treeId) {
	}
}
