// Stand-in for Pufferfish's Skills' connections of a category; the normal ones shape the tree.
package net.puffish.skillsmod.config.skill;

public record SkillConnectionsConfig(SkillConnectionsGroupConfig normal) {
}
