// Stand-in for Pufferfish's Skills' category configuration: skills, connections and the experience
// curve (the total experience each level needs; null for a category without experience).
package net.puffish.skillsmod.config;

import java.util.function.IntUnaryOperator;

import net.minecraft.resources.ResourceLocation;
import net.puffish.skillsmod.config.skill.SkillConnectionsConfig;
import net.puffish.skillsmod.config.skill.SkillsConfig;

public record CategoryConfig(
        ResourceLocation id,
        SkillsConfig skills,
        SkillConnectionsConfig connections,
        IntUnaryOperator experience) {
}
