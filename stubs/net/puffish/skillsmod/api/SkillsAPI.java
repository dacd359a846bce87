// Stand-in for Pufferfish's Skills' API: the loaded categories and the skill lock and unlock events.
package net.puffish.skillsmod.api;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.SkillsMod;

public final class SkillsAPI {
    private static final List<SkillListener> UNLOCK_LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<SkillListener> LOCK_LISTENERS = new CopyOnWriteArrayList<>();

    private SkillsAPI() {
    }

    public static Optional<Category> getCategory(ResourceLocation categoryId) {
        return streamCategories().filter(category -> category.getId().equals(categoryId)).findFirst();
    }

    public static Stream<Category> streamCategories() {
        return SkillsMod.getInstance().streamCategories().map(Category::new);
    }

    public static void registerSkillUnlockEvent(SkillListener listener) {
        UNLOCK_LISTENERS.add(listener);
    }

    public static void registerSkillLockEvent(SkillListener listener) {
        LOCK_LISTENERS.add(listener);
    }

    static void fire(boolean unlocked, ServerPlayer player, ResourceLocation categoryId, String skillId) {
        (unlocked ? UNLOCK_LISTENERS : LOCK_LISTENERS).forEach(listener -> listener.onSkill(player, categoryId, skillId));
    }

    @FunctionalInterface
    public interface SkillListener {
        void onSkill(ServerPlayer player, ResourceLocation categoryId, String skillId);
    }
}
