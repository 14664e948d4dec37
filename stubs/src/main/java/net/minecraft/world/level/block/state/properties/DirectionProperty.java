// Stand-in for Minecraft's DirectionProperty: only what this project needs; a property holding a Direction.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    protected DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class);
        this.values = values;
    }

    public static DirectionProperty create(String name, Direction... values) {
        return new DirectionProperty(name, Arrays.asList(values.length == 0 ? Direction.values() : values));
    }

    @Override public Collection<Direction> getPossibleValues() { return values; }
}
