// Stand-in for Pufferfish's Skills' group of connections of one kind.
package net.puffish.skillsmod.config.skill;

import java.util.List;

public record SkillConnectionsGroupConfig(List<SkillConnectionConfig> connections) {
    public List<SkillConnectionConfig> getAll() {
        return connections;
    }
}
