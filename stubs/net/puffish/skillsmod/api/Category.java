// Stand-in for Pufferfish's Skills' Category: a skill tree and a player's experience, points and skills in it.
package net.puffish.skillsmod.api;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.config.CategoryConfig;
import net.puffish.skillsmod.config.skill.SkillConfig;

public final class Category {
    private final CategoryConfig config;

    Category(CategoryConfig config) {
        this.config = config;
    }

    public ResourceLocation getId() {
        return config.id();
    }

    public Optional<Experience> getExperience() {
        return Optional.ofNullable(config.experience()).map(curve -> new Experience(this, curve));
    }

    public Optional<Skill> getSkill(String skillId) {
        return config.skills().getAll().stream()
                .filter(skill -> skill.id().equals(skillId))
                .findFirst()
                .map(skill -> new Skill(this, skill));
    }

    public Stream<Skill> streamUnlockedSkills(ServerPlayer player) {
        return unlockedConfigs(player).map(skill -> new Skill(this, skill));
    }

    public int getPoints(ServerPlayer player, ResourceLocation source) {
        return progress(player).points.getOrDefault(source, 0);
    }

    public void setPointsSilently(ServerPlayer player, ResourceLocation source, int count) {
        progress(player).points.put(source, count);
    }

    public int getSpentPoints(ServerPlayer player) {
        return unlockedConfigs(player).mapToInt(SkillConfig::cost).sum();
    }

    /** The level, plus points from every source, less the cost of the unlocked skills: below zero in debt. */
    public int getPointsLeft(ServerPlayer player) {
        int level = getExperience().map(experience -> experience.getLevel(player)).orElse(0);
        int points = progress(player).points.values().stream().mapToInt(Integer::intValue).sum();
        return level + points - getSpentPoints(player);
    }

    SkillsMod.PlayerProgress progress(ServerPlayer player) {
        return SkillsMod.getInstance().getProgress(player, getId());
    }

    private Stream<SkillConfig> unlockedConfigs(ServerPlayer player) {
        return config.skills().getAll().stream().filter(skill -> progress(player).unlocked.contains(skill.id()));
    }
}
