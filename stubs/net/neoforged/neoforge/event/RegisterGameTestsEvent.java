// Stand-in for NeoForge's RegisterGameTestsEvent: a mod-bus event that hands game-test classes to the runner.
package net.neoforged.neoforge.event;

import net.minecraft.gametest.framework.GameTestRunner;
import net.neoforged.bus.api.Event;

public class RegisterGameTestsEvent extends Event {
    public void register(Class<?> testClass) {
        GameTestRunner.register(testClass);
    }
}
