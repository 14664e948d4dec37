// Stand-in for Minecraft's ShortTag: only what this project calls; one short NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short value;
    private ShortTag(short value) { this.value = value; }
    public static ShortTag valueOf(short value) { return new ShortTag(value); }
    @Override public byte getId() { return 2; }
    @Override public Tag copy() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeShort(value); }
    @Override public String toString() { return value + "s"; }
}
