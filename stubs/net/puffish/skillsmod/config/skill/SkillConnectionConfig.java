// Stand-in for Pufferfish's Skills' connection between two skills: one-way from A to B, or two-way.
package net.puffish.skillsmod.config.skill;

public record SkillConnectionConfig(String skillAId, String skillBId, boolean bidirectional) {
}
