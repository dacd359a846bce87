// Example host for the stand-in game: defines a sample Pufferfish tree, starts a server with all
// mods present in the scratch folder run/, logs Alex and Steve in, then runs each line of standard
// input as a console command ("@Name /command" runs it as that player) and prints what comes back.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.config.CategoryConfig;
import net.puffish.skillsmod.config.skill.SkillConfig;
import net.puffish.skillsmod.config.skill.SkillConnectionConfig;
import net.puffish.skillsmod.config.skill.SkillConnectionsConfig;
import net.puffish.skillsmod.config.skill.SkillConnectionsGroupConfig;
import net.puffish.skillsmod.config.skill.SkillsConfig;

public final class ExampleServer {
    private ExampleServer() {
    }

    public static void main(String[] args) throws IOException {
        Path folder = Path.of("run");
        FMLPaths.setGameFolder(folder);
        // example:combat: root strength, strength -> toughness -> berserk, strength <-> agility; 100 XP a level.
        SkillsMod.getInstance().loadCategories(new CategoryConfig(
                ResourceLocation.parse("example:combat"),
                new SkillsConfig(List.of(
                        new SkillConfig("strength", 1, true),
                        new SkillConfig("toughness", 2, false),
                        new SkillConfig("berserk", 3, false),
                        new SkillConfig("agility", 1, false))),
                new SkillConnectionsConfig(new SkillConnectionsGroupConfig(List.of(
                        new SkillConnectionConfig("strength", "toughness", false),
                        new SkillConnectionConfig("toughness", "berserk", false),
                        new SkillConnectionConfig("strength", "agility", true)))),
                level -> 100 * level));

        MinecraftServer server = new MinecraftServer(folder.resolve("world"));
        server.start();
        List<ServerPlayer> players = List.of(join(server, "Alex"), join(server, "Steve"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            CommandSourceStack source = server.createCommandSourceStack();
            String command = line.trim();
            if (command.startsWith("@")) {
                String name = command.substring(1).split(" ", 2)[0];
                source = players.stream().filter(player -> player.getGameProfile().getName().equals(name))
                        .findFirst().orElseThrow(() -> new IllegalArgumentException("No player " + name))
                        .createCommandSourceStack();
                command = command.substring(name.length() + 1).trim();
            }
            server.getCommands().performPrefixedCommand(source, command);
        }
        server.stop();
    }

    /** Offline-mode UUIDs, so the same name keeps its saved progress between runs. */
    private static ServerPlayer join(MinecraftServer server, String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(new GameProfile(id, name), 2);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }
}
