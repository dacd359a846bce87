/*
 * Checks mod startup in a fresh temporary game folder. The first test loads the mods with no
 * config present and expects two results: the bundled default TOML copied unchanged into
 * config/puffish_configuration_expanded.toml, and the skill_tree reward type registered with FTB
 * Quests. The second test writes a config with a bad progression_scope and expects constructing
 * the mod to fail with the loader's own message. Each test sets the game folder before anything
 * else, because the config path is resolved under it.
 */
package net.dorvano.puffish_configuration_expanded;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.dorvano.puffish_configuration_expanded.config.PceConfigManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModStartTest {
    @Test
    void loadingTheModWritesTheDefaultConfigAndRegistersTheQuestTypes(@TempDir Path folder) throws IOException {
        FMLPaths.setGameFolder(folder);
        ModLoader.loadMods();

        // The bundled resource is decoded as UTF-8 and compared with the whole written file, so
        // the copy must not reformat or re-encode anything.
        try (InputStream bundled = PceConfigManager.class.getResourceAsStream("/puffish_configuration_expanded-default.toml")) {
            assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8),
                    Files.readString(folder.resolve("config/puffish_configuration_expanded.toml")));
        }
        assertTrue(RewardTypes.TYPES.containsKey(ResourceLocation.parse("puffish_configuration_expanded:skill_tree")));
    }

    @Test
    void aBadConfigStopsConstructionWithTheLoadersMessage(@TempDir Path folder) throws IOException {
        FMLPaths.setGameFolder(folder);
        TestGame.writeConfig("[global]\nprogression_scope = \"sideways\"\n");

        // The loader's message reaches the caller unchanged, wrapped as an IllegalStateException
        // thrown from the constructor.
        IllegalStateException failure = assertThrows(IllegalStateException.class,
                () -> new PuffishConfigurationExpanded(BusBuilder.builder().build()));
        assertEquals("Unknown progression_scope value: sideways", failure.getMessage());
    }
}
