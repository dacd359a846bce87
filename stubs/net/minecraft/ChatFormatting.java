// Stand-in for Minecraft's ChatFormatting: the colours this project's messages use.
package net.minecraft;

public enum ChatFormatting {
    GRAY,
    RED
}
