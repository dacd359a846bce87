/*
 * Registers the skill-level task type with FTB Quests once and hands it out afterwards. The static
 * field makes register idempotent, and skillLevel throws until register has run. Registration must
 * therefore happen before any PceSkillLevelTask asks for its type.
 */
package net.dorvano.puffish_configuration_expanded.integration.ftbquests;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import net.minecraft.resources.ResourceLocation;

public final class PceTaskTypes {
    private static final ResourceLocation SKILL_LEVEL_ID =
            ResourceLocation.fromNamespaceAndPath("puffish_configuration_expanded", "skill_level");
    private static TaskType skillLevel;

    private PceTaskTypes() {
    }

    public static void register() {
        if (skillLevel != null) {
            return;
        }
        // Tasks of this type are created through the PceSkillLevelTask constructor and shown with
        // the experience bottle item icon.
        skillLevel = TaskTypes.register(
                SKILL_LEVEL_ID,
                PceSkillLevelTask::new,
                () -> Icon.getIcon("minecraft:item/experience_bottle")
        );
    }

    public static TaskType skillLevel() {
        if (skillLevel == null) {
            throw new IllegalStateException("PCE FTB Quests task type is not registered");
        }
        return skillLevel;
    }
}
