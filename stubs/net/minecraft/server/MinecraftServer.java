// Stand-in for Minecraft's dedicated server: a world folder, an overworld with its data storage,
// online players, the command tree and the lifecycle events; it drives FTB Quests' file and ticks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList playerList = new PlayerList();
    private ServerLevel overworld;
    private Commands commands;
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    /** Loads the mods if the game has not yet, builds the command tree, then posts the start events. */
    public void start() {
        ModLoader.loadMods();
        overworld = new ServerLevel(this, new DimensionDataStorage(worldFolder.resolve("data")));
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        if (ModList.get().isLoaded("ftbquests")) {
            ServerQuestFile.INSTANCE = new ServerQuestFile();
        }
        ServerLifecycleHooks.handleServerStarted(this);
    }

    /** Posts the stopping event, then the players leave and dirty data is written. */
    public void stop() {
        ServerLifecycleHooks.handleServerStopping(this);
        List.copyOf(playerList.getPlayers()).forEach(playerList::remove);
        saveEverything();
        ServerQuestFile.INSTANCE = null;
    }

    public void saveEverything() {
        overworld.getDataStorage().save();
    }

    /** One game tick: FTB Quests looks at each online player. */
    public void tick() {
        tickCount++;
        if (ServerQuestFile.INSTANCE != null) {
            playerList.getPlayers().forEach(player -> ServerQuestFile.INSTANCE.onPlayerTick(player, tickCount));
        }
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console: permission level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack("Server", 4, null);
    }
}
