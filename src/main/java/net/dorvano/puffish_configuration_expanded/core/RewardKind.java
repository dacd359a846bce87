/*
 * Selects which ProgressionService method SkillTreeRewardService.grant calls with ADD.
 */
package net.dorvano.puffish_configuration_expanded.core;

public enum RewardKind {
    EXPERIENCE,
    POINTS,
    LEVELS
}
