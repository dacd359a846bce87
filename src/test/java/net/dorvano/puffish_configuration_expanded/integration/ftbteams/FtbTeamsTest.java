/*
 * Exercises the FTB Teams integration on a TestGame server in the JUnit temp folder. It covers
 * finding a team from a UUID, short name or display name, the team-id command, tab completion,
 * team-scoped progression as members join and leave, per-team overrides, and the refusal of team
 * settings without FTB Teams. Every test starts its own game, creates parties through the FTB
 * Teams manager, then drives the mod through console or player commands or PceRuntime.get(),
 * comparing exact reply text or stored experience.
 */
package net.dorvano.puffish_configuration_expanded.integration.ftbteams;

import static net.dorvano.puffish_configuration_expanded.TestGame.TREE;
import static net.dorvano.puffish_configuration_expanded.TestGame.xp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.dorvano.puffish_configuration_expanded.TestGame;
import net.dorvano.puffish_configuration_expanded.core.ProgressionTarget;
import net.dorvano.puffish_configuration_expanded.persistence.PceSavedData;
import net.dorvano.puffish_configuration_expanded.runtime.PceRuntime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtbTeamsTest {
    @TempDir
    Path folder;

    private static TeamManager teams() {
        return FTBTeamsAPI.api().getManager();
    }

    /**
     * Renders a resolution as its matches' short names in match order, such as [blue, blue_2], or
     * [] when nothing matched, so one string comparison checks both count and order.
     */
    private static String names(FtbTeamsFacade.TeamResolution resolution) {
        return resolution.matches().stream().map(FtbTeamsFacade.TeamRef::shortName).toList().toString();
    }

    @Test
    void teamCommandsFindTheTeamByUuidShortNameOrDisplayName() throws IOException {
        TestGame game = TestGame.start(folder, null);
        // The team's UUID, its short name crimson and the upper-case display name all reach this
        // one team, which the running total below proves.
        Team crimson = teams().createParty(game.join("Alex"), "Crimson");
        // Two parties share the display name Blue; the second gets the short name blue_2, which
        // the last command of this test uses.
        teams().createParty(game.join("Steve"), "Blue");
        teams().createParty(game.join("Sam"), "Blue");

        // Each pass adds 50 to the same team record, so the expected totals are 50, 100 and 150; a
        // lookup landing on another team would restart at 50.
        int total = 0;
        for (String name : List.of(crimson.getId().toString(), "crimson", "CRIMSON")) {
            total += 50;
            assertEquals("add 50 xp for team " + TREE + "; applied 50, resulting total " + total,
                    game.console("pce xp add team " + name + " " + TREE + " 50"));
        }
        // An ambiguous display name is refused rather than one team being picked, and an unknown
        // name is reported; neither applies experience, so the blue_2 team goes from 0 to 5.
        assertEquals("Team name 'Blue' is ambiguous; use its short name or UUID", game.console("pce xp add team Blue " + TREE + " 5"));
        assertEquals("No FTB team matches 'Green'", game.console("pce xp add team Green " + TREE + " 5"));
        assertEquals("add 5 xp for team " + TREE + "; applied 5, resulting total 5", game.console("pce xp add team blue_2 " + TREE + " 5"));
    }

    @Test
    void resolveTriesTheUuidThenTheShortNameThenTheDisplayName() throws IOException {
        TestGame game = TestGame.start(folder, null);
        ServerPlayer alex = game.join("Alex");
        Team blue = teams().createParty(alex, "Blue");
        teams().createParty(game.join("Steve"), "Blue");
        // Sam's party is displayed as blue_2, the same text as the short name of Steve's second
        // Blue party.
        teams().createParty(game.join("Sam"), "blue_2");
        ServerPlayer loner = game.join("Loner");
        // Looking the loner up through FTB Teams gives him a team of his own, yet neither his UUID
        // nor his name resolves below.
        teams().getTeamForPlayerID(loner.getUUID());
        FtbTeamsFacade facade = PceRuntime.get().teams();

        assertEquals("[blue]", names(facade.resolve(blue.getId().toString())));
        assertEquals("[]", names(facade.resolve(loner.getUUID().toString())));
        // An exact short name is found before display names are tried, so Sam's team, displayed as
        // blue_2, is not added.
        assertEquals("[blue_2]", names(facade.resolve("blue_2")));
        // No short name is BLUE, so the display names are compared without case and both Blue
        // parties match; the short name blue did not match BLUE, so short names are compared with
        // case.
        assertEquals("[blue, blue_2]", names(facade.resolve("BLUE")));
        assertEquals("[]", names(facade.resolve("Loner")));
    }

    @Test
    void teamIdAnswersForTheCallersTeamOrTheNamedOne() throws IOException {
        TestGame game = TestGame.start(folder, null);
        ServerPlayer alex = game.join(game.player("Alex", 2));
        ServerPlayer steve = game.join(game.player("Steve", 2));
        Team blue = teams().createParty(alex, "Blue");

        // A player gets the bare UUID of their team, Steve has none, the console must name a team,
        // and a named team is answered as short name, colon, UUID.
        assertEquals(blue.getId().toString(), game.run(alex.createCommandSourceStack(), "pce team-id"));
        assertEquals("You are not in an FTB team", game.run(steve.createCommandSourceStack(), "pce team-id"));
        assertEquals("Specify a team when running this command from the console", game.console("pce team-id"));
        assertEquals("blue: " + blue.getId(), game.console("pce team-id Blue"));
    }

    @Test
    void completionOffersEachTeamsNamesAndUuidThenTheTrees() throws IOException {
        TestGame game = TestGame.start(folder, null);
        Team blue = teams().createParty(game.join("Alex"), "Blue Team");
        CommandDispatcher<CommandSourceStack> dispatcher = game.server.getCommands().getDispatcher();
        CommandSourceStack console = game.server.createCommandSourceStack();

        // After team, the one team is offered as its short name blue_team derived from Blue Team,
        // its display name, then its UUID; after a team the next argument offers the tree IDs.
        for (String[] step : new String[][] {
                {"pce xp add team ", "[blue_team, Blue Team, " + blue.getId() + "]"},
                {"pce xp add team blue_team ", "[" + TREE + "]"}}) {
            assertEquals(step[1], dispatcher.getCompletionSuggestions(dispatcher.parse(step[0], console)).join()
                    .getList().stream().map(Suggestion::getText).toList().toString());
        }
    }

    @Test
    void teamProgressFollowsCreationJoiningLeavingAndDeletion() throws IOException {
        TestGame game = TestGame.start(folder, "[global]\nprogression_scope = \"team\"\n");
        ServerPlayer alex = game.join("Alex", 250);
        ServerPlayer steve = game.join("Steve", 120);
        // Creating the party seeds the team record from Alex's 250 experience.
        Team blue = teams().createParty(alex, "Blue");
        ProgressionTarget team = ProgressionTarget.team(blue.getId(), TREE);
        assertEquals(250, PceRuntime.get().record(team).totalExperience());

        // Joining replaces Steve's 120 with the team's 250; the later add of 50 reaches both
        // members as 300.
        teams().joinParty(steve, blue);
        assertEquals(250, xp(steve));
        game.console("pce xp add team blue " + TREE + " 50");
        assertEquals(List.of(300, 300), List.of(xp(alex), xp(steve)));

        // Under the default leave rule Steve keeps the team value 300.
        teams().leaveParty(steve.getUUID());
        assertEquals(300, xp(steve));
        // With restore_personal, Alex gets back the 250 he had before the team, and once he, the
        // last member, has left, the team record is gone from the saved data.
        TestGame.writeConfig("[global]\nprogression_scope = \"team\"\non_team_leave = \"restore_personal\"\n");
        game.console("pce reload");
        teams().leaveParty(alex.getUUID());
        assertEquals(250, xp(alex));
        assertFalse(PceSavedData.get(game.server).contains(team));
    }

    @Test
    void aDisabledTeamConfigFallsBackToTheGlobalSettings() throws IOException {
        TestGame game = TestGame.start(folder, null);
        Team blue = teams().createParty(game.join("Alex"), "Blue");
        // The set of 900 runs with the team section enabled, then disabled; the final 400 matches
        // the global maximum_level 4, so the disabled section's maximum_level 1 no longer applied.
        for (String enabled : List.of("true", "false")) {
            TestGame.writeConfig("[global]\nmaximum_level = 4\n[teams." + blue.getId() + "]\nenabled = " + enabled + "\nmaximum_level = 1\n");
            game.console("pce reload");
            game.console("pce xp set team blue " + TREE + " 900");
        }
        assertEquals(400, PceRuntime.get().record(ProgressionTarget.team(blue.getId(), TREE)).totalExperience());
    }

    @Test
    void withoutFtbTeamsTeamSettingsAreRefused() throws IOException {
        TestGame game = TestGame.start(folder, null);
        // The flag lives in the shared ModList.get(), so the finally block restores it even when
        // an assertion fails.
        ModList.get().setLoaded("ftbteams", false);
        try {
            // Both a team override section and a tree using team scope need FTB Teams and are
            // refused with the same reply.
            for (String config : List.of("[teams.00000000-0000-0000-0000-00000000000a]\nmaximum_level = 3\n",
                    "[global.trees.\"" + TREE + "\"]\nprogression_scope = \"team\"\n")) {
                TestGame.writeConfig(config);
                assertEquals("FTB Teams is required by the configured team overrides or team progression scope", game.console("pce reload"));
            }
        } finally {
            ModList.get().setLoaded("ftbteams", true);
        }
    }
}
