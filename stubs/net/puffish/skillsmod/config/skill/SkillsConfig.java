// Stand-in for Pufferfish's Skills' list of a category's skills.
package net.puffish.skillsmod.config.skill;

import java.util.List;

public record SkillsConfig(List<SkillConfig> skills) {
    public List<SkillConfig> getAll() {
        return skills;
    }
}
