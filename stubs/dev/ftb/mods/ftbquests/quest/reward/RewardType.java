// Stand-in for FTB Quests' RewardType: a registered kind of reward and how to make one (its icon is for clients).
package dev.ftb.mods.ftbquests.quest.reward;

import java.util.function.Supplier;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.resources.ResourceLocation;

public final class RewardType {
    private final ResourceLocation id;
    private final Provider provider;

    public RewardType(ResourceLocation id, Provider provider, Supplier<Icon> icon) {
        this.id = id;
        this.provider = provider;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Reward createReward(long id, Quest quest) {
        return provider.create(id, quest);
    }

    @FunctionalInterface
    public interface Provider {
        Reward create(long id, Quest quest);
    }
}
