// Stand-in for Minecraft's StringTag: only what this project calls; one text NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String value;
    private StringTag(String value) { this.value = java.util.Objects.requireNonNull(value); }
    public static StringTag valueOf(String value) { return new StringTag(value); }
    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }

    /** SNBT quoting: double quotes, with backslash and the quote escaped. */
    public static String quoteAndEscape(String s) {
        // Double quotes are always used here; Minecraft picks single quotes when the first quote
        // in the text is a double quote.
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '"') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    @Override public String toString() { return quoteAndEscape(value); }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
