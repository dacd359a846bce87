/*
 * Feeds PceSavedData.load a tag made by save and then extended by hand with broken or out-of-range
 * entries, checking that each bad entry is dropped on its own, negative experience becomes zero,
 * and managed skills and the revocation counter come back.
 */
package net.dorvano.puffish_configuration_expanded.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.dorvano.puffish_configuration_expanded.core.ManagedSkillState;
import net.dorvano.puffish_configuration_expanded.core.ProgressionRecord;
import net.dorvano.puffish_configuration_expanded.core.ProgressionTarget;

import org.junit.jupiter.api.Test;

class PceSavedDataTest {
    private static final String TREE = "pce_test:test";
    private static final UUID PLAYER = UUID.fromString("00000000-0000-0000-0000-000000000001");

    /**
     * Builds a raw record entry with the keys the loader reads; a null owner leaves the owner key
     * out, and bonus points are always 1.
     */
    private static CompoundTag entry(String scope, UUID owner, String tree, int experience) {
        CompoundTag entry = new CompoundTag();
        entry.putString("scope", scope);
        if (owner != null) {
            entry.putUUID("owner", owner);
        }
        entry.putString("tree", tree);
        entry.putInt("experience", experience);
        entry.putInt("bonus_points", 1);
        return entry;
    }

    @Test
    void aBrokenEntryIsSkippedAloneAndNegativeValuesAreRaisedToZero() {
        PceSavedData saved = new PceSavedData();
        saved.put(ProgressionTarget.personal(PLAYER, TREE), new ProgressionRecord(40, 1));
        saved.putManagedSkill(PLAYER, TREE, "a", new ManagedSkillState(true, 2));
        CompoundTag root = saved.save(new CompoundTag(), null);
        // Type 10 is NBT's compound tag; the adds below go into the list held by root.
        ListTag records = root.getList("records", 10);
        // A personal entry without owner is dropped, while the saved personal record of 40
        // survives.
        records.add(entry("PERSONAL", null, TREE, 5));
        // A team entry whose tree is blank is dropped.
        records.add(entry("TEAM", PLAYER, " ", 5));
        // The global entry's -20 experience is raised to 0, keeping its bonus point of 1.
        records.add(entry("GLOBAL", null, TREE, -20));
        CompoundTag badSkill = new CompoundTag();
        badSkill.putString("skill", "b");
        // The player stored as an int instead of a UUID makes this managed-skill entry unreadable,
        // so only a remains.
        badSkill.putInt("player", 7);
        root.getList("managed_skills", 10).add(badSkill);

        PceSavedData loaded = PceSavedData.load(root, null);
        assertEquals(Set.of(ProgressionTarget.personal(PLAYER, TREE), ProgressionTarget.global(TREE)), loaded.targets());
        assertEquals(new ProgressionRecord(40, 1), loaded.get(ProgressionTarget.personal(PLAYER, TREE)));
        assertEquals(new ProgressionRecord(0, 1), loaded.get(ProgressionTarget.global(TREE)));
        assertEquals(Map.of("a", new ManagedSkillState(true, 2)), loaded.managedSkills(PLAYER, TREE));
        // The counter starts at 0 and each call returns the next value.
        assertEquals(0, loaded.nextRevocationCounter(PLAYER, TREE));
        assertEquals(1, loaded.nextRevocationCounter(PLAYER, TREE));
    }
}
