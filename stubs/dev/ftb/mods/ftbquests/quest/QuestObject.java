// Stand-in for FTB Quests' QuestObject: what tasks and rewards share. Its own data is the id and
// the type id, so the quest file can build the object again.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public abstract class QuestObject {
    private final long id;
    private final Quest quest;

    protected QuestObject(long id, Quest quest) {
        this.id = id;
        this.quest = quest;
    }

    public long getId() {
        return id;
    }

    public Quest getQuest() {
        return quest;
    }

    protected abstract ResourceLocation getTypeId();

    public abstract MutableComponent getAltTitle();

    public void writeData(CompoundTag nbt, HolderLookup.Provider provider) {
        nbt.putLong("id", id);
        nbt.putString("type", getTypeId().toString());
    }

    public void readData(CompoundTag nbt, HolderLookup.Provider provider) {
    }

    public void writeNetData(RegistryFriendlyByteBuf buffer) {
    }

    public void readNetData(RegistryFriendlyByteBuf buffer) {
    }

    public void fillConfigGroup(ConfigGroup config) {
    }
}
