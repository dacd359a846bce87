// Stand-in for FTB Library's NameMap: the choices of an editor field, with ids, names and a default.
package dev.ftb.mods.ftblibrary.config;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public final class NameMap<E> {
    public final E defaultValue;
    public final List<E> values;
    private final Function<E, String> ids;
    private final Function<E, Component> names;

    private NameMap(Builder<E> builder) {
        this.defaultValue = builder.defaultValue;
        this.values = builder.values;
        this.ids = builder.ids;
        this.names = builder.names == null ? value -> Component.literal(ids.apply(value)) : builder.names;
    }

    public static <E> Builder<E> of(E defaultValue, List<E> values) {
        return new Builder<>(defaultValue, values);
    }

    public static <E> Builder<E> of(E defaultValue, E[] values) {
        return of(defaultValue, Arrays.asList(values));
    }

    public String getId(E value) {
        return ids.apply(value);
    }

    public Component getName(E value) {
        return names.apply(value);
    }

    /** The value with this id, or the default when none has it. */
    public E get(String id) {
        return values.stream().filter(value -> getId(value).equals(id)).findFirst().orElse(defaultValue);
    }

    public static final class Builder<E> {
        private final E defaultValue;
        private final List<E> values;
        private Function<E, String> ids = String::valueOf;
        private Function<E, Component> names;

        private Builder(E defaultValue, List<E> values) {
            this.defaultValue = defaultValue;
            this.values = List.copyOf(values);
        }

        public Builder<E> id(Function<E, String> ids) {
            this.ids = ids;
            return this;
        }

        public Builder<E> name(Function<E, Component> names) {
            this.names = names;
            return this;
        }

        public Builder<E> nameKey(Function<E, String> keys) {
            return name(value -> Component.translatable(keys.apply(value)));
        }

        public NameMap<E> create() {
            return new NameMap<>(this);
        }
    }
}
