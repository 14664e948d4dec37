// Stand-in for Minecraft's Property: only what this project needs; a named block-state property with its allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) { this.name = name; this.type = type; }

    public String getName() { return name; }
    public Class<T> getValueClass() { return type; }
    public abstract Collection<T> getPossibleValues();

    @Override public String toString() { return name; }
}
