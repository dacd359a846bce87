package net.dorvano.puffish_configuration_expanded;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.api.Category;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.config.CategoryConfig;
import net.puffish.skillsmod.config.skill.SkillConfig;
import net.puffish.skillsmod.config.skill.SkillConnectionConfig;
import net.puffish.skillsmod.config.skill.SkillConnectionsConfig;
import net.puffish.skillsmod.config.skill.SkillConnectionsGroupConfig;
import net.puffish.skillsmod.config.skill.SkillsConfig;
import net.dorvano.puffish_configuration_expanded.config.PceConfigManager;

/** Test host: its own game folder and config, the mods loaded as the game loads them, the test tree and a started server. */
public final class TestGame {
    public static final String TREE = "pce_test:test";
    public final Path folder;
    public MinecraftServer server;

    private TestGame(Path folder) {
        this.folder = folder;
    }

    /** pce_test:test, 100 XP a level: root a, a -> b -> c, a <-> d; costs a 1, b 2, c 3, d 1. */
    public static CategoryConfig testTree() {
        return new CategoryConfig(ResourceLocation.parse(TREE),
                new SkillsConfig(List.of(new SkillConfig("a", 1, true), new SkillConfig("b", 2, false),
                        new SkillConfig("c", 3, false), new SkillConfig("d", 1, false))),
                new SkillConnectionsConfig(new SkillConnectionsGroupConfig(List.of(
                        new SkillConnectionConfig("a", "b", false), new SkillConnectionConfig("b", "c", false),
                        new SkillConnectionConfig("a", "d", true)))),
                level -> 100 * level);
    }

    /** A null config leaves the bundled default to be copied. */
    public static TestGame start(Path folder, String config) throws IOException {
        FMLPaths.setGameFolder(folder);
        if (config != null) {
            writeConfig(config);
        }
        SkillsMod.getInstance().loadCategories(testTree());
        ModLoader.loadMods();
        PceConfigManager.ReloadResult result = PceConfigManager.getInstance().initialize();
        if (!result.successful()) {
            throw new IllegalStateException(result.message());
        }
        TestGame game = new TestGame(folder);
        game.restart();
        return game;
    }

    public static void writeConfig(String config) throws IOException {
        Path path = PceConfigManager.getInstance().path();
        Files.createDirectories(path.getParent());
        Files.writeString(path, config);
    }

    /** Stops the running server, if any, and starts a new one on the same world folder. */
    public void restart() {
        if (server != null) {
            server.stop();
        }
        server = new MinecraftServer(folder.resolve("world"));
        server.start();
    }

    public ServerPlayer player(String name, int permissionLevel) {
        return new ServerPlayer(new GameProfile(UUID.randomUUID(), name), permissionLevel);
    }

    public ServerPlayer join(String name) {
        return join(player(name, 0));
    }

    /** A player who already has this much XP in the test tree when logging in. */
    public ServerPlayer join(String name, int pufferfishXp) {
        ServerPlayer player = player(name, 0);
        progress(player).experience = pufferfishXp;
        return join(player);
    }

    public ServerPlayer join(ServerPlayer player) {
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Runs a command line as the source; returns the feedback it got, a line each. */
    public String run(CommandSourceStack source, String command) {
        int before = source.getFeedback().size();
        server.getCommands().performPrefixedCommand(source, command);
        return source.getFeedback().stream().skip(before).map(Component::getString).collect(Collectors.joining("\n"));
    }

    public String console(String command) {
        return run(server.createCommandSourceStack(), command);
    }

    public static Category tree() {
        return SkillsAPI.getCategory(ResourceLocation.parse(TREE)).orElseThrow();
    }

    public static int xp(ServerPlayer player) {
        return tree().getExperience().orElseThrow().getTotal(player);
    }

    /** The player's progress as Pufferfish keeps it; writing it is a change no event reports. */
    public static SkillsMod.PlayerProgress progress(ServerPlayer player) {
        return SkillsMod.getInstance().getProgress(player, ResourceLocation.parse(TREE));
    }
}
