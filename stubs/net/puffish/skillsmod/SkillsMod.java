// Stand-in for Pufferfish's Skills' main class, as Mixin leaves it once this mod's mixins are
// applied: it implements SkillsModAccessor, and setExperience ends by running the methods of
// SkillsModMixin that an @Inject at TAIL puts there. It holds the categories the host defines and
// each player's progress in them.
package net.puffish.skillsmod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.dorvano.puffish_configuration_expanded.mixin.SkillsModAccessor;
import net.dorvano.puffish_configuration_expanded.mixin.SkillsModMixin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.config.CategoryConfig;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class SkillsMod extends SkillsModMixin implements SkillsModAccessor {
    private static final SkillsMod INSTANCE = new SkillsMod();
    private static final List<Method> SET_EXPERIENCE_TAIL = tailInjections("setExperience(");

    private final Map<ResourceLocation, CategoryConfig> categories = new LinkedHashMap<>();
    private final Map<UUID, Map<ResourceLocation, PlayerProgress>> progress = new HashMap<>();

    public static SkillsMod getInstance() {
        return INSTANCE;
    }

    /** Replaces the loaded categories, as a data-pack reload does; players keep their progress. */
    public void loadCategories(CategoryConfig... configs) {
        categories.clear();
        for (CategoryConfig config : configs) {
            categories.put(config.id(), config);
        }
    }

    public Stream<CategoryConfig> streamCategories() {
        return categories.values().stream();
    }

    private Optional<CategoryConfig> getCategory(ResourceLocation categoryId) {
        return Optional.ofNullable(categories.get(categoryId));
    }

    @Override
    public Optional<CategoryConfig> pce$getCategory(ResourceLocation categoryId) {
        return getCategory(categoryId);
    }

    public PlayerProgress getProgress(ServerPlayer player, ResourceLocation categoryId) {
        return progress.computeIfAbsent(player.getUUID(), id -> new HashMap<>())
                .computeIfAbsent(categoryId, id -> new PlayerProgress());
    }

    public void setExperience(ServerPlayer player, ResourceLocation categoryId, int experience) {
        getProgress(player, categoryId).experience = Math.max(0, experience);
        for (Method injection : SET_EXPERIENCE_TAIL) {
            try {
                injection.invoke(this, player, categoryId, experience, new CallbackInfo("setExperience", false));
            } catch (InvocationTargetException exception) {
                throw exception.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    /**
     * Mixin also matches a selector giving the bare name, such as method = "setExperience", and
     * runs HEAD and RETURN injections too; this stub keeps only TAIL injections whose selector
     * starts with the name and an opening parenthesis, so no other handler is ever called.
     */
    private static List<Method> tailInjections(String target) {
        List<Method> result = new ArrayList<>();
        for (Method method : SkillsModMixin.class.getDeclaredMethods()) {
            Inject inject = method.getAnnotation(Inject.class);
            if (inject != null && Arrays.stream(inject.method()).anyMatch(name -> name.startsWith(target))
                    && Arrays.stream(inject.at()).anyMatch(at -> at.value().equals("TAIL"))) {
                method.setAccessible(true);
                result.add(method);
            }
        }
        return result;
    }

    /** One player's progress in one category: total experience, points per source, unlocked skills. */
    public static final class PlayerProgress {
        public int experience;
        public final Map<ResourceLocation, Integer> points = new HashMap<>();
        public final Set<String> unlocked = new HashSet<>();
    }
}
