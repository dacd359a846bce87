// Stand-in for Pufferfish's Skills' skill configuration: its id, cost and whether it is a root.
package net.puffish.skillsmod.config.skill;

public record SkillConfig(String id, int cost, boolean isRoot) {
}
