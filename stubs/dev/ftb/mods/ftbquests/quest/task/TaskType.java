// Stand-in for FTB Quests' TaskType: a registered kind of task and how to make one (its icon is for clients).
package dev.ftb.mods.ftbquests.quest.task;

import java.util.function.Supplier;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.resources.ResourceLocation;

public final class TaskType {
    private final ResourceLocation id;
    private final Provider provider;

    TaskType(ResourceLocation id, Provider provider, Supplier<Icon> icon) {
        this.id = id;
        this.provider = provider;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Task createTask(long id, Quest quest) {
        return provider.create(id, quest);
    }

    @FunctionalInterface
    public interface Provider {
        Task create(long id, Quest quest);
    }
}
