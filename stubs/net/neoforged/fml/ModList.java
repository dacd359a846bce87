// Stand-in for NeoForge's ModList: which mods are present, a setting of the host (all by default).
package net.neoforged.fml;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>(List.of(
            "minecraft", "neoforge", "puffish_skills", "puffish_configuration_expanded", "ftbteams", "ftbquests", "ftblibrary"));

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public void setLoaded(String modId, boolean present) {
        if (present) {
            loaded.add(modId);
        } else {
            loaded.remove(modId);
        }
    }
}
