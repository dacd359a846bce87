// Stand-in for Minecraft's ServerPlayer: a connected player, who keeps and prints the messages sent to them.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

public class ServerPlayer {
    private final GameProfile profile;
    private final int permissionLevel;
    private final List<Component> messages = new ArrayList<>();

    /** The permission level is the host's setting, as the server's operator list would give it. */
    public ServerPlayer(GameProfile profile, int permissionLevel) {
        this.profile = profile;
        this.permissionLevel = permissionLevel;
    }

    public UUID getUUID() {
        return profile.getId();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
        System.out.println("[to " + profile.getName() + "] " + message.getString());
    }

    public List<Component> getMessages() {
        return List.copyOf(messages);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(profile.getName(), permissionLevel, this);
    }
}
