/*
 * Mixin accessor exposing the skills mod's getCategory method, so PuffishGateway can cast the mod
 * instance and read a category's configuration by id.
 */
package net.dorvano.puffish_configuration_expanded.mixin;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.config.CategoryConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = SkillsMod.class, remap = false)
public interface SkillsModAccessor {
	@Invoker("getCategory")
	Optional<CategoryConfig> pce$getCategory(ResourceLocation categoryId);
}
