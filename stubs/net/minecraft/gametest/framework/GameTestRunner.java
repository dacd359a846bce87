// Stand-in for Minecraft's game-test registry and runner (no structures are placed): runs every
// @GameTest method of the registered classes and reports each pass and failure.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;

public final class GameTestRunner {
    private static final Set<Class<?>> TEST_CLASSES = new LinkedHashSet<>();

    private GameTestRunner() {
    }

    public static void register(Class<?> testClass) {
        TEST_CLASSES.add(testClass);
    }

    /** Test name to failure message, null for a pass. A test passes when it calls succeed() and throws nothing. */
    public static Map<String, String> runAll(ServerLevel level) {
        Map<String, String> results = new LinkedHashMap<>();
        for (Class<?> testClass : TEST_CLASSES) {
            for (Method method : testClass.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(GameTest.class) || !Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                GameTestHelper helper = new GameTestHelper(level);
                String failure;
                try {
                    method.invoke(null, helper);
                    failure = helper.succeeded ? null : "The test did not succeed";
                } catch (InvocationTargetException exception) {
                    failure = String.valueOf(exception.getCause().getMessage());
                } catch (IllegalAccessException exception) {
                    failure = exception.toString();
                }
                String name = testClass.getSimpleName() + "." + method.getName();
                System.out.println(failure == null ? "PASS " + name : "FAIL " + name + ": " + failure);
                results.put(name, failure);
            }
        }
        return results;
    }
}
