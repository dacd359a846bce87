// Stand-in for Minecraft's chat Component: text as a dedicated server console shows it.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.stream.Collectors;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The server has no translations for mods, so the key is shown with its arguments. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(args.length == 0 ? key : Arrays.stream(args)
                .map(String::valueOf)
                .collect(Collectors.joining(", ", key + "[", "]")));
    }
}
