// Stand-in for Minecraft's StateDefinition: only what this project needs; the properties a block's states carry.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.state.properties.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StateDefinition<O, S> {
    private final List<Property<?>> properties;

    StateDefinition(List<Property<?>> properties) { this.properties = Collections.unmodifiableList(properties); }

    public List<Property<?>> getProperties() { return properties; }

    public static class Builder<O, S> {
        final List<Property<?>> properties = new ArrayList<>();

        public Builder<O, S> add(Property<?>... props) {
            // Repeated properties are simply appended here, while Minecraft's builder throws for a
            // property name it already holds.
            Collections.addAll(properties, props);
            return this;
        }
        public StateDefinition<O, S> create() { return new StateDefinition<>(properties); }
    }
}
