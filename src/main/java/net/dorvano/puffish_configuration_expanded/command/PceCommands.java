/*
 * Builds the operator-only /pce command tree when commands are registered and carries out each
 * command against PceRuntime. For every value type and mutation, one branch targets a global
 * record and another targets an FTB team record, and both end in mutate. That method checks the
 * tree, reads the old value, applies the change and reports the real difference. Other branches
 * reload the configuration and show team ids. Tree and team suggestions are read live from the
 * runtime.
 */
package net.dorvano.puffish_configuration_expanded.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.dorvano.puffish_configuration_expanded.PuffishConfigurationExpanded;
import net.dorvano.puffish_configuration_expanded.config.PceConfigManager;
import net.dorvano.puffish_configuration_expanded.core.Mutation;
import net.dorvano.puffish_configuration_expanded.core.ProgressionRecord;
import net.dorvano.puffish_configuration_expanded.core.ProgressionTarget;
import net.dorvano.puffish_configuration_expanded.integration.ftbteams.FtbTeamsFacade;
import net.dorvano.puffish_configuration_expanded.runtime.PceRuntime;

/**
 * The annotation subscribes register to RegisterCommandsEvent, so the tree is rebuilt each time
 * that event fires.
 */
@EventBusSubscriber(modid = PuffishConfigurationExpanded.MOD_ID)
public final class PceCommands {
    private PceCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The permission check sits on the root, so it gates every subcommand added below,
        // including reload and team-id.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("pce")
                .requires(source -> source.hasPermission(2));

        // The nested loops produce paths such as /pce points <mutation> team <team> <tree>
        // <amount>, where the mutation word is the enum name in lower case.
        for (ValueType type : ValueType.values()) {
            LiteralArgumentBuilder<CommandSourceStack> typeNode = Commands.literal(type.literal);
            for (Mutation mutation : Mutation.values()) {
                LiteralArgumentBuilder<CommandSourceStack> operation = Commands.literal(
                        mutation.name().toLowerCase(Locale.ROOT));
                // integer(0) rejects negative amounts while the command is parsed, so the mutation
                // alone decides the direction of the change.
                operation.then(Commands.literal("global").then(treeArgument().then(
                        Commands.argument("amount", IntegerArgumentType.integer(0))
                                .executes(context -> mutateGlobal(context, type, mutation)))));
                // StringArgumentType.string() accepts a single word or a quoted phrase, so a
                // display name containing spaces must be quoted.
                operation.then(Commands.literal("team").then(
                        Commands.argument("team", StringArgumentType.string()).suggests(PceCommands::suggestTeams)
                                .then(treeArgument().then(Commands.argument(
                                        "amount", IntegerArgumentType.integer(0))
                                        .executes(context -> mutateTeam(context, type, mutation))))));
                typeNode.then(operation);
            }
            root.then(typeNode);
        }

        root.then(Commands.literal("reload").executes(PceCommands::reload));
        root.then(Commands.literal("team-id")
                .executes(PceCommands::ownTeamId)
                .then(Commands.argument("team", StringArgumentType.string())
                        .suggests(PceCommands::suggestTeams)
                        .executes(PceCommands::namedTeamId)));

        dispatcher.register(root);
    }

    /**
     * A new builder is made on each call, so the global and team branches each get their own tree
     * node with tree suggestions.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> treeArgument() {
        return Commands.argument("tree", ResourceLocationArgument.id())
                .suggests(PceCommands::suggestTrees);
    }

    private static int mutateGlobal(CommandContext<CommandSourceStack> context, ValueType type, Mutation mutation) {
        String tree = treeId(context);
        // Global targets pass a null team id, which mutate hands on to runtime.settings.
        return mutate(context, type, mutation, ProgressionTarget.global(tree), null);
    }

    private static int mutateTeam(CommandContext<CommandSourceStack> context, ValueType type, Mutation mutation) {
        String value = StringArgumentType.getString(context, "team");
        // The resolution may hold zero, one or several matches, and only a unique match is acted
        // on.
        FtbTeamsFacade.TeamResolution resolution = PceRuntime.get().teams().resolve(value);
        if (!resolution.unique()) {
            String reason = resolution.matches().isEmpty()
                    ? "No FTB team matches '" + value + "'"
                    : "Team name '" + value + "' is ambiguous; use its short name or UUID";
            context.getSource().sendFailure(Component.literal(reason));
            return 0;
        }
        // Once the match is unique, the first element is the only team found.
        UUID teamId = resolution.matches().getFirst().id();
        String tree = treeId(context);
        return mutate(context, type, mutation, ProgressionTarget.team(teamId, tree), teamId);
    }

    private static String treeId(CommandContext<CommandSourceStack> context) {
        return context.getArgument("tree", ResourceLocation.class).toString();
    }

    /**
     * Returns 1 on success and 0 on failure. The previous and resulting values are read with the
     * same switch on type, so the reported applied amount is the real change and not the requested
     * amount.
     */
    private static int mutate(
            CommandContext<CommandSourceStack> context,
            ValueType type,
            Mutation mutation,
            ProgressionTarget target,
            UUID teamId) {
        int amount = IntegerArgumentType.getInteger(context, "amount");
        PceRuntime runtime = PceRuntime.get();
        // An unknown tree is rejected before any record is read or changed.
        if (runtime.puffish().category(target.treeId()).isEmpty()) {
            context.getSource().sendFailure(Component.literal("Unknown Puffish skill tree: " + target.treeId()));
            return 0;
        }

        try {
            // The settings are fetched once and reused, so the level readings before and after the
            // mutation use the same settings.
            var settings = runtime.settings(teamId, target.treeId());
            ProgressionRecord before = runtime.record(target);
            int previousValue = switch (type) {
                case XP -> before.totalExperience();
                case POINTS -> before.bonusPoints();
                // Whole levels come from runtime.level and not from a record field, so they are
                // computed again after the mutation.
                case WHOLE_LEVELS -> runtime.level(target, settings);
            };
            ProgressionRecord result = switch (type) {
                case XP -> runtime.mutateExperience(target, mutation, amount, settings);
                case POINTS -> runtime.mutatePoints(target, mutation, amount);
                case WHOLE_LEVELS -> runtime.mutateWholeLevels(target, mutation, amount, settings);
            };
            int resultingValue = switch (type) {
                case XP -> result.totalExperience();
                case POINTS -> result.bonusPoints();
                case WHOLE_LEVELS -> runtime.level(target, settings);
            };
            // For example, 40 total experience before and 65 after gives applied 25, whatever
            // amount was requested.
            int applied = resultingValue - previousValue;
            // Passing true also broadcasts the feedback to other operators, which records the
            // change in their chat.
            context.getSource().sendSuccess(() -> Component.literal(mutation.name().toLowerCase(Locale.ROOT) + " "
                    + amount + " " + type.literal + " for " + target.scope().name().toLowerCase(Locale.ROOT) + " "
                    + target.treeId() + "; applied " + applied + ", resulting total " + resultingValue), true);
            return 1;
        } catch (IllegalArgumentException exception) {
            context.getSource().sendFailure(Component.literal(exception.getMessage()));
            return 0;
        }
    }

    private static int reload(CommandContext<CommandSourceStack> context) {
        PceRuntime runtime = PceRuntime.get();
        // The candidate configuration is checked with runtime::validateConfig. On failure only the
        // message is reported and online players are not resynchronized.
        var result = PceConfigManager.getInstance().reload(runtime::validateConfig);
        if (!result.successful()) {
            context.getSource().sendFailure(Component.literal(result.message()));
            return 0;
        }
        // Online players are resynchronized only after a successful reload, before success is
        // reported.
        runtime.resynchronizeOnlinePlayers();
        context.getSource().sendSuccess(() -> Component.literal(result.message()), true);
        return 1;
    }

    /**
     * Prints the caller's own team UUID. This form only works when a player runs it.
     */
    private static int ownTeamId(CommandContext<CommandSourceStack> context) {
        try {
            // getPlayerOrException throws when the source is not a player, and the catch below
            // turns that into the console hint.
            UUID playerId = context.getSource().getPlayerOrException().getUUID();
            Optional<UUID> teamId = PceRuntime.get().teams().teamIdForPlayer(playerId);
            if (teamId.isEmpty()) {
                context.getSource().sendFailure(Component.literal("You are not in an FTB team"));
                return 0;
            }
            context.getSource().sendSuccess(() -> Component.literal(teamId.orElseThrow().toString()), false);
            return 1;
        } catch (Exception exception) {
            // Console has no player. The named team overload may still be used.
            context.getSource().sendFailure(Component.literal("Specify a team when running this command from the console"));
            return 0;
        }
    }

    /**
     * Uses the same resolution rules as mutateTeam and prints the short name and UUID of the
     * single matching team.
     */
    private static int namedTeamId(CommandContext<CommandSourceStack> context) {
        String value = StringArgumentType.getString(context, "team");
        FtbTeamsFacade.TeamResolution resolution = PceRuntime.get().teams().resolve(value);
        if (!resolution.unique()) {
            context.getSource().sendFailure(Component.literal(resolution.matches().isEmpty()
                    ? "No FTB team matches '" + value + "'"
                    : "That display name is ambiguous; use a short name or UUID"));
            return 0;
        }
        var team = resolution.matches().getFirst();
        context.getSource().sendSuccess(() -> Component.literal(team.shortName() + ": " + team.id()), false);
        return 1;
    }

    private static CompletableFuture<Suggestions> suggestTrees(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder) {
        // Offers every tree id the runtime's puffish view reports, read fresh on each request.
        PceRuntime.get().puffish().treeIds().forEach(builder::suggest);
        return builder.buildFuture();
    }

    private static CompletableFuture<Suggestions> suggestTeams(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder) {
        // For each team this offers its short name, its UUID and, only when it differs from the
        // short name ignoring case, its display name.
        for (var team : PceRuntime.get().teams().teams()) {
            builder.suggest(team.shortName());
            if (!team.displayName().equalsIgnoreCase(team.shortName())) {
                builder.suggest(team.displayName());
            }
            builder.suggest(team.id().toString());
        }
        return builder.buildFuture();
    }

    /**
     * Each constant's literal is the command word for its branch, and mutate switches on the
     * constant to choose the record field or level computation.
     */
    private enum ValueType {
        XP("xp"),
        POINTS("points"),
        WHOLE_LEVELS("whole_levels");

        private final String literal;

        ValueType(String literal) {
            this.literal = literal;
        }
    }
}
