// Stand-in for FTB Quests' Reward: what a player gets when claiming a completed quest.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public abstract class Reward extends QuestObject {
    protected Reward(long id, Quest quest) {
        super(id, quest);
    }

    public abstract RewardType getType();

    public abstract void claim(ServerPlayer player, boolean notify);

    @Override
    protected ResourceLocation getTypeId() {
        return getType().getId();
    }

    public String getButtonText() {
        return "";
    }
}
