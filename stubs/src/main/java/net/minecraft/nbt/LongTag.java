// Stand-in for Minecraft's LongTag: only what this project calls; one long NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long value;
    private LongTag(long value) { this.value = value; }
    public static LongTag valueOf(long value) { return new LongTag(value); }
    @Override public byte getId() { return 4; }
    @Override public Tag copy() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
    @Override public String toString() { return value + "L"; }
}
