// Stand-in for NeoForge's FMLPaths: folders under the game folder, which the host sets.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameFolder = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void setGameFolder(Path folder) {
        gameFolder = folder.toAbsolutePath();
    }

    public Path get() {
        return gameFolder.resolve(relative);
    }
}
