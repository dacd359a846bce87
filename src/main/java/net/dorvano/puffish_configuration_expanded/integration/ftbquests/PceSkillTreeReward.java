/*
 * A quest reward that, when claimed, asks PceRuntime to grant a SkillTreeReward built from a tree
 * id, a kind and an amount. The tree id is chosen again by SkillTreeIdSelector, against the sorted
 * ids that PuffishGateway reports, at construction, when the editor config is built and on claim.
 * An unset or vanished tree therefore falls back to the first id in sorted order. The three fields
 * are stored in NBT with the kind as its lowercase name, and sent over the network with the kind
 * as an ordinal. Both readers clamp amount to at least 1.
 */
package net.dorvano.puffish_configuration_expanded.integration.ftbquests;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.dorvano.puffish_configuration_expanded.core.RewardKind;
import net.dorvano.puffish_configuration_expanded.core.SkillTreeReward;
import net.dorvano.puffish_configuration_expanded.integration.puffish.PuffishGateway;
import net.dorvano.puffish_configuration_expanded.runtime.PceRuntime;

public final class PceSkillTreeReward extends Reward {
	/**
	 * Maps each RewardKind to its lowercase name, used both as its NBT id and inside its
	 * translation key; readData and the kind editor field rely on it.
	 */
	private static final NameMap<RewardKind> KINDS = NameMap.of(RewardKind.EXPERIENCE, RewardKind.values())
		.id(kind -> kind.name().toLowerCase(Locale.ROOT))
		.nameKey(kind -> "puffish_configuration_expanded.reward.kind." + kind.name().toLowerCase(Locale.ROOT))
		.create();

	/**
	 * Empty until a tree is selected; it stays empty when no trees can be listed.
	 */
	private String treeId = "";
	private RewardKind kind = RewardKind.EXPERIENCE;
	private int amount = 1;

	public PceSkillTreeReward(final long id, final Quest quest) {
		super(id, quest);
		// With trees a:x and b:y available, a new reward starts on a:x.
		treeId = SkillTreeIdSelector.select(treeId, availableTreeIds());
	}

	@Override
	public RewardType getType() {
		return PceRewardTypes.skillTree();
	}

	@Override
	public void writeData(final CompoundTag nbt, final HolderLookup.Provider provider) {
		super.writeData(nbt, provider);
		// The keys tree, kind and amount must match those that readData reads; kind is stored as
		// its lowercase name, for example "experience".
		nbt.putString("tree", treeId);
		nbt.putString("kind", kind.name().toLowerCase(Locale.ROOT));
		nbt.putInt("amount", amount);
	}

	@Override
	public void readData(final CompoundTag nbt, final HolderLookup.Provider provider) {
		super.readData(nbt, provider);
		treeId = nbt.getString("tree");
		kind = KINDS.get(nbt.getString("kind"));
		// A missing or non-positive amount, such as 0 or -3, becomes 1.
		amount = Math.max(1, nbt.getInt("amount"));
	}

	@Override
	public void writeNetData(final RegistryFriendlyByteBuf buffer) {
		super.writeNetData(buffer);
		buffer.writeUtf(treeId);
		// Written as the enum's ordinal, so both sides need the same RewardKind order; readNetData
		// must read the fields back in this same order.
		buffer.writeEnum(kind);
		buffer.writeVarInt(amount);
	}

	@Override
	public void readNetData(final RegistryFriendlyByteBuf buffer) {
		super.readNetData(buffer);
		treeId = buffer.readUtf();
		kind = buffer.readEnum(RewardKind.class);
		amount = Math.max(1, buffer.readVarInt());
	}

	@Override
	public void fillConfigGroup(final ConfigGroup config) {
		super.fillConfigGroup(config);
		final List<String> treeIds = availableTreeIds();
		// Choosing the tree again before the fields are built keeps the editor's current value
		// inside the offered list.
		treeId = SkillTreeIdSelector.select(treeId, treeIds);
		// When no trees can be listed, the editor falls back to a free-text field with an empty
		// default.
		if (treeIds.isEmpty()) {
			config.addString("tree", treeId, value -> treeId = value, "")
				.setNameKey("puffish_configuration_expanded.reward.tree");
		} else {
			final String first = treeIds.getFirst();
			// Ids are shown verbatim as labels, and the first sorted id is the field's default.
			final NameMap<String> trees = NameMap.of(first, treeIds).name(Component::literal).create();
			config.addEnum("tree", treeId, value -> treeId = value, trees, first)
				.setNameKey("puffish_configuration_expanded.reward.tree");
		}
		config.addEnum("kind", kind, value -> kind = value, KINDS)
			.setNameKey("puffish_configuration_expanded.reward.kind");
		// The editor allows values from 1 up to Integer.MAX_VALUE, with a default of 1.
		config.addInt("amount", amount, value -> amount = value, 1, 1, Integer.MAX_VALUE)
			.setNameKey("puffish_configuration_expanded.reward.amount");
	}

	@Override
	public void claim(final ServerPlayer player, final boolean notify) {
		try {
			// The new choice is written back to the field, so a reward whose tree has vanished is
			// retargeted to the first available tree from then on.
			treeId = SkillTreeIdSelector.select(treeId, availableTreeIds());
			if (treeId.isBlank()) {
				// Reached only when no trees are listed and the stored id is blank; the catch
				// below handles it.
				throw new IllegalStateException("No Pufferfish skill trees are available");
			}
			PceRuntime.get().grant(player, new SkillTreeReward(treeId, kind, amount));
			if (notify) {
				player.sendSystemMessage(getAltTitle());
			}
		} catch (final IllegalArgumentException | IllegalStateException exception) {
			// Failures from the grant or from the missing-tree check are reported to the player in
			// red instead of escaping the claim.
			player.sendSystemMessage(Component.literal("Unable to grant skill-tree reward: " + exception.getMessage()).withStyle(ChatFormatting.RED));
		}
	}

	@Override
	public MutableComponent getAltTitle() {
		// Produces text such as "<translated title>: +3 experience (a:x)", with the tree id shown
		// in gray.
		return Component.translatable("puffish_configuration_expanded.reward.skill_tree")
			.append(": ")
			.append(Component.literal("+" + amount + " " + kind.name().toLowerCase(Locale.ROOT)))
			.append(Component.literal(" (" + treeId + ")").withStyle(ChatFormatting.GRAY));
	}

	@Override
	public String getButtonText() {
		return "+" + amount;
	}

	/**
	 * Any runtime failure while asking Puffish for tree ids yields an empty list, which every
	 * caller treats as having no trees.
	 */
	private static List<String> availableTreeIds() {
		try {
			return SkillTreeIdSelector.sorted(new PuffishGateway().treeIds());
		} catch (final RuntimeException exception) {
			return List.of();
		}
	}
}
