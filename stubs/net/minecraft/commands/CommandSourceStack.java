// Stand-in for Minecraft's CommandSourceStack: who runs a command, at which permission level;
// the feedback it gets is kept and printed.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Collects every success and failure message in order, and prints each with the source's name.
 */
public class CommandSourceStack {
    private final String name;
    private final int permissionLevel;
    private final ServerPlayer player;
    private final List<MutableComponent> feedback = new ArrayList<>();

    public CommandSourceStack(String name, int permissionLevel, ServerPlayer player) {
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.player = player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /**
     * The broadcast flag is ignored here, unlike Minecraft, which may also send the message to
     * operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        report(Component.literal("").append(message.get()));
    }

    /** Failures are shown in red. */
    public void sendFailure(Component message) {
        report(Component.literal("").append(message).withStyle(ChatFormatting.RED));
    }

    public List<MutableComponent> getFeedback() {
        return List.copyOf(feedback);
    }

    private void report(MutableComponent message) {
        feedback.add(message);
        System.out.println("[" + name + "] " + message.getString());
    }
}
