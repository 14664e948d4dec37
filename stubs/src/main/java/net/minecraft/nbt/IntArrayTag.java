// Stand-in for Minecraft's IntArrayTag: only what this project calls; an array of ints as one NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntArrayTag implements Tag {
    private int[] data;
    public IntArrayTag(int[] data) { this.data = data; }
    public int[] getAsArray() { return data; }
    public int size() { return data.length; }
    @Override public byte getId() { return 11; }
    @Override public Tag copy() { return new IntArrayTag(data.clone()); }
    @Override public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) sb.append(i > 0 ? "," : "").append(data[i]).append("");
        return sb.append(']').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && java.util.Arrays.equals(t.data, data); }
    @Override public int hashCode() { return java.util.Arrays.hashCode(data); }
}
