// Stand-in for Minecraft's DataFixTypes: the data-fixer kind a saved-data factory names.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
