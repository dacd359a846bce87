// Stand-in for FTB Quests' TaskTypes: the task type registry.
package dev.ftb.mods.ftbquests.quest.task;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import dev.ftb.mods.ftblibrary.icon.Icon;

import net.minecraft.resources.ResourceLocation;

/**
 * Task types by id; registering an id again replaces its type.
 */
public final class TaskTypes {
    public static final Map<ResourceLocation, TaskType> TYPES = new LinkedHashMap<>();

    private TaskTypes() {
    }

    public static TaskType register(ResourceLocation id, TaskType.Provider provider, Supplier<Icon> icon) {
        TaskType type = new TaskType(id, provider, icon);
        TYPES.put(id, type);
        return type;
    }
}
