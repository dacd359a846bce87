/*
 * Hooks the end of the skills mod's setExperience so that experience changes made outside this mod
 * reach the runtime, with negative values clamped to zero.
 */
package net.dorvano.puffish_configuration_expanded.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.dorvano.puffish_configuration_expanded.integration.puffish.PuffishGateway;
import net.dorvano.puffish_configuration_expanded.runtime.PceRuntime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.puffish.skillsmod.SkillsMod", remap = false)
public abstract class SkillsModMixin {
	@Inject(
			method = "setExperience(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/resources/ResourceLocation;I)V",
			at = @At("TAIL"))
	private void pce$experienceChanged(
			ServerPlayer player,
			ResourceLocation categoryId,
			int experience,
			CallbackInfo callback) {
		// Changes made inside PuffishGateway's synchronized writes are skipped, since they come
		// from this mod's own writes.
		if (PuffishGateway.isSynchronizing()) {
			return;
		}
		// The category id is passed in its string form, matching the tree ids the gateway uses.
		PceRuntime.ifAvailable(runtime -> runtime.onExternalExperienceChanged(
				player, categoryId.toString(), Math.max(0, experience)));
	}
}
