/*
 * Interface keyed by owner ID and tree ID: a map of ManagedSkillState by skill ID, per-skill put
 * and remove, and a long counter.
 */
package net.dorvano.puffish_configuration_expanded.core;

import java.util.Map;
import java.util.UUID;

public interface ManagedSkillStore {
    Map<String, ManagedSkillState> managedSkills(UUID ownerId, String treeId);
    void putManagedSkill(UUID ownerId, String treeId, String skillId, ManagedSkillState state);
    void removeManagedSkill(UUID ownerId, String treeId, String skillId);
    long nextRevocationCounter(UUID ownerId, String treeId);
}
