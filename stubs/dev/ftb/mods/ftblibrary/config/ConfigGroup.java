// Stand-in for FTB Library's ConfigGroup: the fields of an object's editor.
package dev.ftb.mods.ftblibrary.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class ConfigGroup {
    private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

    /**
     * Each add method in this stub ignores defaultValue, while FTB Library keeps it on the config
     * value as the field's default.
     */
    public ConfigValue<String> addString(String id, String value, Consumer<String> callback, String defaultValue) {
        return add(id, new ConfigValue<>(value, callback, text -> true, List.of()));
    }

    public <E> ConfigValue<E> addEnum(String id, E value, Consumer<E> callback, NameMap<E> nameMap) {
        return addEnum(id, value, callback, nameMap, nameMap.defaultValue);
    }

    public <E> ConfigValue<E> addEnum(String id, E value, Consumer<E> callback, NameMap<E> nameMap, E defaultValue) {
        return add(id, new ConfigValue<>(value, callback, nameMap.values::contains, nameMap.values));
    }

    public ConfigValue<Integer> addInt(String id, int value, Consumer<Integer> callback, int defaultValue, int min, int max) {
        return add(id, new ConfigValue<>(value, callback, number -> number >= min && number <= max, List.of()));
    }

    @SuppressWarnings("unchecked")
    public <T> ConfigValue<T> get(String id) {
        return (ConfigValue<T>) values.get(id);
    }

    private <T> ConfigValue<T> add(String id, ConfigValue<T> value) {
        values.put(id, value);
        return value;
    }
}
