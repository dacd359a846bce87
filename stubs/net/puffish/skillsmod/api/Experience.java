// Stand-in for Pufferfish's Skills' Experience: a category's curve and a player's total experience.
package net.puffish.skillsmod.api;

import java.util.function.IntUnaryOperator;

import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.SkillsMod;

public final class Experience {
    private static final int MAX_LEVEL = 1_000_000;
    private final Category category;
    private final IntUnaryOperator requiredTotal;

    Experience(Category category, IntUnaryOperator requiredTotal) {
        this.category = category;
        this.requiredTotal = requiredTotal;
    }

    public int getTotal(ServerPlayer player) {
        return category.progress(player).experience;
    }

    /** Goes through SkillsMod.setExperience, as every change of Pufferfish's own does. */
    public void setTotal(ServerPlayer player, int total) {
        SkillsMod.getInstance().setExperience(player, category.getId(), total);
    }

    public int getRequiredTotal(int level) {
        return requiredTotal.applyAsInt(level);
    }

    /** The highest level whose required total the player has reached. */
    public int getLevel(ServerPlayer player) {
        int total = getTotal(player);
        int level = 0;
        while (level < MAX_LEVEL && getRequiredTotal(level + 1) <= total) {
            level++;
        }
        return level;
    }
}
