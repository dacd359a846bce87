// Stand-in for Pufferfish's Skills' Skill: its state for a player; lock and unlock fire their events.
package net.puffish.skillsmod.api;

import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.config.skill.SkillConfig;

public final class Skill {
    private final Category category;
    private final SkillConfig config;

    Skill(Category category, SkillConfig config) {
        this.category = category;
        this.config = config;
    }

    public String getId() {
        return config.id();
    }

    public State getState(ServerPlayer player) {
        return category.progress(player).unlocked.contains(getId()) ? State.UNLOCKED : State.LOCKED;
    }

    /** Unlocks whatever the points left, as the API does. */
    public void unlock(ServerPlayer player) {
        if (category.progress(player).unlocked.add(getId())) {
            SkillsAPI.fire(true, player, category.getId(), getId());
        }
    }

    public void lock(ServerPlayer player) {
        if (category.progress(player).unlocked.remove(getId())) {
            SkillsAPI.fire(false, player, category.getId(), getId());
        }
    }

    public enum State {
        LOCKED,
        UNLOCKED
    }
}
