// Stand-in for Minecraft's DoubleTag: only what this project calls; one double NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double value;
    private DoubleTag(double value) { this.value = value; }
    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }
    @Override public byte getId() { return 6; }
    @Override public Tag copy() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
    @Override public String toString() { return value + "d"; }
}
