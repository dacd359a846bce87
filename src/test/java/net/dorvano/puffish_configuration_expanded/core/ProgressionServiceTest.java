/*
 * Tests the core progression arithmetic without a server. It covers ProgressionService over an
 * InMemoryProgressionStore, TreeRules clamping, the linear and Pufferfish-backed experience
 * curves, and SkillTreeRewardService, which grants through the same service. The store and service
 * are instance fields, so within one test each call builds on the record left by the calls before
 * it. Mutations return the resulting record, and the tests compare it with what the store holds.
 */
package net.dorvano.puffish_configuration_expanded.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.config.CategoryConfig;
import net.puffish.skillsmod.config.skill.SkillConnectionsConfig;
import net.puffish.skillsmod.config.skill.SkillConnectionsGroupConfig;
import net.puffish.skillsmod.config.skill.SkillsConfig;
import net.dorvano.puffish_configuration_expanded.integration.puffish.PuffishExperienceCurve;

import org.junit.jupiter.api.Test;

class ProgressionServiceTest {
    private static final ProgressionTarget TARGET = ProgressionTarget.global("pce_test:test");
    /**
     * Levels 1 to 5 at 100 XP a level, so XP is bounded to 100..500.
     */
    private static final TreeRules LEVELS_1_TO_5 = new TreeRules(new LinearExperienceCurve(100), 1, 5);

    private final InMemoryProgressionStore store = new InMemoryProgressionStore();
    private final ProgressionService service = new ProgressionService(store);

    @Test
    void experienceIsClampedToTheLevelBoundsWithoutWrapping() {
        // 600 caps at 500. Adding Integer.MAX_VALUE to 500 stays at 500 instead of overflowing to
        // a negative total. Removing Integer.MAX_VALUE floors at 100. A negative amount throws and
        // leaves the stored 100 as it was.
        assertEquals(500, service.mutateExperience(TARGET, Mutation.SET, 600, LEVELS_1_TO_5).totalExperience());
        assertEquals(500, service.mutateExperience(TARGET, Mutation.ADD, Integer.MAX_VALUE, LEVELS_1_TO_5).totalExperience());
        assertEquals(100, service.mutateExperience(TARGET, Mutation.REMOVE, Integer.MAX_VALUE, LEVELS_1_TO_5).totalExperience());
        assertThrows(IllegalArgumentException.class, () -> service.mutateExperience(TARGET, Mutation.ADD, -1, LEVELS_1_TO_5));
        assertEquals(100, store.get(TARGET).totalExperience());
    }

    @Test
    void bonusPointsStayBetweenZeroAndIntRange() {
        // Points saturate at Integer.MAX_VALUE when adding and floor at 0 when removing, with no
        // lower-level bound involved.
        assertEquals(Integer.MAX_VALUE, service.mutateBonusPoints(TARGET, Mutation.SET, Integer.MAX_VALUE).bonusPoints());
        assertEquals(Integer.MAX_VALUE, service.mutateBonusPoints(TARGET, Mutation.ADD, 5).bonusPoints());
        assertEquals(0, service.mutateBonusPoints(TARGET, Mutation.REMOVE, Integer.MAX_VALUE).bonusPoints());
    }

    @Test
    void wholeLevelsCarryTheProgressWithinTheLevelUpToTheMaximum() {
        // 250 XP is level 2 plus 50, so one more level gives 350 with the points untouched.
        // Removing 9 levels from level 3 stops at level 1 and keeps the 50, giving 150. From 450
        // (level 4 plus 50), one level would be 550, which caps at 500, level 5.
        store.put(TARGET, new ProgressionRecord(250, 4));
        assertEquals(new ProgressionRecord(350, 4), service.mutateWholeLevels(TARGET, Mutation.ADD, 1, LEVELS_1_TO_5));
        assertEquals(150, service.mutateWholeLevels(TARGET, Mutation.REMOVE, 9, LEVELS_1_TO_5).totalExperience());
        store.put(TARGET, new ProgressionRecord(450, 0));
        assertEquals(500, service.mutateWholeLevels(TARGET, Mutation.ADD, 1, LEVELS_1_TO_5).totalExperience());
        assertEquals(5, service.level(TARGET, LEVELS_1_TO_5));
    }

    @Test
    void rewardsAddEachKindToTheirOwnTreeOnly() {
        SkillTreeRewardService rewards = new SkillTreeRewardService(service);
        // Trace: 150 plus 100 XP makes 250, then 2 points, then one level makes 350. 900 more XP
        // caps at 500. The reward naming pce_test:other throws, so the record ends at 500 XP and 2
        // points.
        store.put(TARGET, new ProgressionRecord(150, 0));
        rewards.grant(TARGET, new SkillTreeReward("pce_test:test", RewardKind.EXPERIENCE, 100), LEVELS_1_TO_5);
        rewards.grant(TARGET, new SkillTreeReward("pce_test:test", RewardKind.POINTS, 2), LEVELS_1_TO_5);
        assertEquals(new ProgressionRecord(350, 2), rewards.grant(TARGET, new SkillTreeReward("pce_test:test", RewardKind.LEVELS, 1), LEVELS_1_TO_5));
        assertEquals(500, rewards.grant(TARGET, new SkillTreeReward("pce_test:test", RewardKind.EXPERIENCE, 900), LEVELS_1_TO_5).totalExperience());
        assertThrows(IllegalArgumentException.class, () -> rewards.grant(TARGET, new SkillTreeReward("pce_test:other", RewardKind.POINTS, 1), LEVELS_1_TO_5));
        assertEquals(new ProgressionRecord(500, 2), store.get(TARGET));
    }

    @Test
    void treeRulesRejectABadRangeAndClampToTheirLevels() {
        // A minimum below 0, or a minimum above the maximum, is refused when the rules are built.
        assertThrows(IllegalArgumentException.class, () -> new TreeRules(new LinearExperienceCurve(100), -1, 5));
        assertThrows(IllegalArgumentException.class, () -> new TreeRules(new LinearExperienceCurve(100), 5, 4));
        // clampExperience takes a long, so even Long.MAX_VALUE lands on the level-5 total of 500,
        // and -30 lands on 100.
        assertEquals(250, LEVELS_1_TO_5.clampExperience(250));
        assertEquals(100, LEVELS_1_TO_5.clampExperience(-30));
        assertEquals(500, LEVELS_1_TO_5.clampExperience(Long.MAX_VALUE));
    }

    @Test
    void theLinearCurveFloorsAndRefusesWhatItCannotHold() {
        LinearExperienceCurve curve = new LinearExperienceCurve(100);
        // levelAt floors 299 / 100 to level 2, and a negative total counts as level 0.
        assertEquals(2, curve.levelAt(299));
        assertEquals(0, curve.levelAt(-50));
        assertEquals(200, curve.experienceForWholeLevels(250, 2));
        assertThrows(IllegalArgumentException.class, () -> curve.experienceForWholeLevels(250, -1));
        assertThrows(IllegalArgumentException.class, () -> curve.totalExperienceForLevel(-1));
        // 100 times Integer.MAX_VALUE does not fit an int, so the curve throws ArithmeticException
        // rather than wrapping.
        assertThrows(ArithmeticException.class, () -> curve.totalExperienceForLevel(Integer.MAX_VALUE));
        assertThrows(IllegalArgumentException.class, () -> new LinearExperienceCurve(0));
    }

    @Test
    void thePufferfishCurveFindsTheLevelOfAnyTotal() {
        // 10 * level^2, with level 1 needing a negative total that counts as 0.
        SkillsMod.getInstance().loadCategories(new CategoryConfig(ResourceLocation.parse("pce_test:squares"),
                new SkillsConfig(List.of()), new SkillConnectionsConfig(new SkillConnectionsGroupConfig(List.of())),
                level -> level == 1 ? -5 : 10 * level * level));
        // The curve reads the category's Pufferfish experience. Level 2 needs 40 and level 10
        // needs 1000, so 39 is level 1 and 999 is level 9. The negative level-1 requirement is
        // reported as 0.
        PuffishExperienceCurve curve = new PuffishExperienceCurve(
                SkillsAPI.getCategory(ResourceLocation.parse("pce_test:squares")).orElseThrow().getExperience().orElseThrow());

        assertEquals(1, curve.levelAt(0));
        assertEquals(1, curve.levelAt(39));
        assertEquals(2, curve.levelAt(40));
        assertEquals(9, curve.levelAt(999));
        assertEquals(10, curve.levelAt(1000));
        assertEquals(0, curve.totalExperienceForLevel(1));
        assertEquals(1000, curve.totalExperienceForLevel(10));
    }
}
