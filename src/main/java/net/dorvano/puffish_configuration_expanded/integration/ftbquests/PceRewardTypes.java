/*
 * Holds the single FTB Quests reward type for skill-tree rewards: register creates it and
 * skillTree hands it out. register must run before anything calls skillTree, including
 * PceSkillTreeReward.getType.
 */
package net.dorvano.puffish_configuration_expanded.integration.ftbquests;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;
import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;

import net.minecraft.resources.ResourceLocation;

public final class PceRewardTypes {
	private static final ResourceLocation SKILL_TREE_ID = ResourceLocation.fromNamespaceAndPath("puffish_configuration_expanded", "skill_tree");

	private static RewardType skillTree;

	private PceRewardTypes() {
	}

	public static void register() {
		// Repeat calls return early, and computeIfAbsent reuses any entry already stored under the
		// same id instead of creating a second type.
		if (skillTree != null) {
			return;
		}
		skillTree = RewardTypes.TYPES.computeIfAbsent(
			SKILL_TREE_ID,
			id -> new RewardType(id, PceSkillTreeReward::new, () -> Icon.getIcon("minecraft:item/experience_bottle"))
		);
	}

	public static RewardType skillTree() {
		if (skillTree == null) {
			throw new IllegalStateException("PCE FTB Quests reward type is not registered");
		}
		return skillTree;
	}
}
