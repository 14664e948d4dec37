// Stand-in for Minecraft's IntTag: only what this project calls; one int NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int value;
    private IntTag(int value) { this.value = value; }
    public static IntTag valueOf(int value) { return new IntTag(value); }
    @Override public byte getId() { return 3; }
    @Override public Tag copy() { return this; }
    @Override public Number getAsNumber() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
    @Override public String toString() { return String.valueOf(value); }
}
