// Stand-in for Minecraft's ItemStack: only the empty stack that task submission passes.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();

    private ItemStack() {
    }
}
