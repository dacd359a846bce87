// Stand-in for FTB Library's config values: one editor field, which hands an accepted value to its owner.
package dev.ftb.mods.ftblibrary.config;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class ConfigValue<T> {
    private final Consumer<T> callback;
    private final Predicate<T> allowed;
    private final List<T> options;
    private T value;
    private String nameKey = "";

    ConfigValue(T value, Consumer<T> callback, Predicate<T> allowed, List<T> options) {
        this.value = value;
        this.callback = callback;
        this.allowed = allowed;
        this.options = options;
    }

    public ConfigValue<T> setNameKey(String nameKey) {
        this.nameKey = nameKey;
        return this;
    }

    public String getNameKey() {
        return nameKey;
    }

    public T getValue() {
        return value;
    }

    /** The values the editor offers to pick from; empty for a value typed in. */
    public List<T> getOptions() {
        return options;
    }

    /** What the editor does with an entered value: one it allows is kept and handed to the owner; false when refused. */
    public boolean setValue(T newValue) {
        if (newValue == null || !allowed.test(newValue)) {
            return false;
        }
        value = newValue;
        callback.accept(newValue);
        return true;
    }
}
