/*
 * Checks how the mod's skill rules act on a Pufferfish tree: skills forced on through
 * always_enabled, skills forced off through always_disabled together with those they cut off, and
 * the insufficient_points_policy that revokes edge skills when experience drops. Skills are bought
 * straight through the Pufferfish API, and configuration changes go through reload, which asserts
 * the reload succeeded so a bad config fails there.
 */
package net.dorvano.puffish_configuration_expanded.integration.puffish;

import static net.dorvano.puffish_configuration_expanded.TestGame.TREE;
import static net.dorvano.puffish_configuration_expanded.TestGame.progress;
import static net.dorvano.puffish_configuration_expanded.TestGame.tree;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.Skill;
import net.puffish.skillsmod.api.SkillsAPI;
import net.dorvano.puffish_configuration_expanded.TestGame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkillRulesTest {
    @TempDir
    Path folder;

    private static Set<String> unlocked(ServerPlayer player) {
        // A set of IDs, so assertions ignore unlock order.
        return tree().streamUnlockedSkills(player).map(Skill::getId).collect(Collectors.toSet());
    }

    /** Buying through Pufferfish, outside the mod. */
    private static void buy(ServerPlayer player, String... skills) {
        for (String skill : skills) {
            // An unknown skill ID throws here and fails the test.
            tree().getSkill(skill).orElseThrow().unlock(player);
        }
    }

    private static int freePoints(ServerPlayer player) {
        return tree().getPoints(player, PuffishGateway.FREE_SKILL_POINT_SOURCE);
    }

    private static void reload(TestGame game, String config) throws IOException {
        TestGame.writeConfig(config);
        assertEquals("Configuration reloaded successfully", game.console("pce reload"));
    }

    @Test
    void forcedSkillsAreGrantedForFreeAndReleasedAsTheyWere() throws IOException {
        // With c forced at 300 experience, c is unlocked, 3 free points come from the mod's
        // source, and 3 points are left to spend.
        TestGame game = TestGame.start(folder, "[global]\nalways_enabled = [\"c\"]\n");
        ServerPlayer alex = game.join("Alex", 300);
        assertEquals(Set.of("c"), unlocked(alex));
        assertEquals(3, freePoints(alex));
        assertEquals(3, tree().getPointsLeft(alex));

        buy(alex, "a", "b");
        // Moving the force from c to b releases c, which was never bought, while b, bought before
        // it was forced, stays; free points drop to 2.
        reload(game, "[global]\nalways_enabled = [\"b\"]\n");
        assertEquals(Set.of("a", "b"), unlocked(alex));
        assertEquals(2, freePoints(alex));

        // An empty configuration forces nothing: the bought a and b stay and no free points
        // remain.
        reload(game, "");
        assertEquals(Set.of("a", "b"), unlocked(alex));
        assertEquals(0, freePoints(alex));
    }

    @Test
    void disabledSkillsAndTheSkillsTheyCutOffAreLockedEvenWhenBoughtLater() throws IOException {
        List<String> outsideChanges = new ArrayList<>();
        // Both listeners record only changes made while the mod is not synchronizing, that is,
        // those coming from outside it.
        SkillsAPI.registerSkillUnlockEvent((player, category, skill) -> {
            if (!PuffishGateway.isSynchronizing()) {
                outsideChanges.add("unlock " + skill);
            }
        });
        SkillsAPI.registerSkillLockEvent((player, category, skill) -> {
            if (!PuffishGateway.isSynchronizing()) {
                outsideChanges.add("lock " + skill);
            }
        });
        TestGame game = TestGame.start(folder, null);
        ServerPlayer alex = game.join("Alex", 600);
        buy(alex, "a", "b", "c");

        // Disabling b locks b and c, which it cuts off, leaving a; buying b again is reverted at
        // once.
        reload(game, "[global]\nalways_disabled = [\"b\"]\n");
        assertEquals(Set.of("a"), unlocked(alex));
        buy(alex, "b");
        assertEquals(Set.of("a"), unlocked(alex));
        // The mod's own locks arrive while it synchronizes, so they start no other reconcile.
        assertEquals(List.of("unlock a", "unlock b", "unlock c", "unlock b"), outsideChanges);
    }

    @Test
    void debtRevokesRemovableEdgeSkillsUntilSolventButNeverAForcedOne() throws IOException {
        TestGame game = TestGame.start(folder, "[global]\nprogression_scope = \"global\"\n"
                + "insufficient_points_policy = \"revoke_random_edge_skills\"\nalways_enabled = [\"d\"]\n");
        // At 700 experience, buying a, b and c leaves 1 point; removing 500 puts the player in
        // debt, so b and c are revoked until solvent while a and the forced d stay.
        ServerPlayer alex = game.join("Alex", 700);
        buy(alex, "a", "b", "c");
        assertEquals(1, tree().getPointsLeft(alex));

        game.console("pce xp remove global " + TREE + " 500");
        assertEquals(Set.of("a", "d"), unlocked(alex));
        assertEquals(1, tree().getPointsLeft(alex));
    }

    @Test
    void theSamePlayerLosesTheSameSkillsAndUnderTheDebtPolicyNone() throws IOException {
        // One fixed UUID for all three runs, so both revoke_random_edge_skills runs must pick the
        // same skills for the same player.
        UUID id = UUID.randomUUID();
        List<Set<String>> kept = new ArrayList<>();
        List<Integer> pointsLeft = new ArrayList<>();
        for (String policy : List.of("revoke_random_edge_skills", "revoke_random_edge_skills", "debt")) {
            // The folder name joins run index and policy, such as 1revoke_random_edge_skills, so
            // each run starts from a fresh world.
            TestGame game = TestGame.start(folder.resolve(kept.size() + policy), "[global]\nprogression_scope = \"global\"\n"
                    + "insufficient_points_policy = \"" + policy + "\"\n");
            // The player is reset to no skills and 700 experience before joining, so all runs
            // start equal.
            ServerPlayer alex = new ServerPlayer(new GameProfile(id, "Alex"), 0);
            progress(alex).unlocked.clear();
            progress(alex).experience = 700;
            game.join(alex);
            buy(alex, "a", "b", "c", "d");
            game.console("pce xp remove global " + TREE + " 300");
            kept.add(unlocked(alex));
            pointsLeft.add(tree().getPointsLeft(alex));
            game.server.stop();
        }
        assertEquals(kept.get(0), kept.get(1));
        // Revocation keeps a and b, removes at least one skill and leaves no negative points;
        // under debt nothing is revoked and the player sits at -3 points.
        assertTrue(kept.get(0).containsAll(Set.of("a", "b")) && kept.get(0).size() < 4);
        assertTrue(pointsLeft.get(0) >= 0);
        assertEquals(Set.of("a", "b", "c", "d"), kept.get(2));
        assertEquals(-3, pointsLeft.get(2));
    }
}
