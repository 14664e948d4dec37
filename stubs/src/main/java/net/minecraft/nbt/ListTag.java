// Stand-in for Minecraft's ListTag: only what this project calls; a list of NBT values of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public ListTag() {}

    @Override public byte getId() { return TAG_LIST; }
    public int getElementType() { return type; }

    private void accept(Tag t) {
        if (t.getId() == TAG_END) throw new UnsupportedOperationException("Can't add end tag to list");
        if (list.isEmpty()) type = t.getId();
        else if (t.getId() != type) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) {
        // Clearing the type for a one-element list lets set swap in a tag of another type, which
        // Minecraft refuses with an exception.
        if (list.size() == 1) type = 0;
        accept(t);
        return list.set(i, t);
    }
    @Override public void add(int i, Tag t) { accept(t); list.add(i, t); }
    @Override public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = 0;
        return t;
    }

    public CompoundTag getCompound(int i) { return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(int i) { return i >= 0 && i < size() && list.get(i) instanceof ListTag l ? l : new ListTag(); }
    public String getString(int i) { return i >= 0 && i < size() ? list.get(i).getAsString() : ""; }
    /**
     * Any numeric element is converted here and in the next two getters; Minecraft gives 0 unless
     * the element is exactly an IntTag, DoubleTag or FloatTag.
     */
    public int getInt(int i) { return i >= 0 && i < size() && list.get(i) instanceof NumericTag n ? n.getAsInt() : 0; }
    public double getDouble(int i) { return i >= 0 && i < size() && list.get(i) instanceof NumericTag n ? n.getAsDouble() : 0; }
    public float getFloat(int i) { return i >= 0 && i < size() && list.get(i) instanceof NumericTag n ? n.getAsFloat() : 0; }

    @Override public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override public String getAsString() { return toString(); }
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i > 0 ? "," : "").append(list.get(i));
        return sb.append(']').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
}
