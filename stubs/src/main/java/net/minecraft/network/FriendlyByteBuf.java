// Stand-in for Minecraft's FriendlyByteBuf: only what this project calls; Minecraft's wire encodings
// (var-ints, UTF-8 strings with a length, UUIDs, NBT, item stacks) on top of a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Minecraft's FriendlyByteBuf extends netty's ByteBuf; this class only wraps one, so it cannot be
 * passed where a ByteBuf is expected.
 */
public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    /** The netty buffer underneath. */
    public ByteBuf unwrap() { return source; }

    // plain values, handed on to netty
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public byte readByte() { return source.readByte(); }
    public short readUnsignedByte() { return source.readUnsignedByte(); }
    public FriendlyByteBuf writeShort(int v) { source.writeShort(v); return this; }
    public short readShort() { return source.readShort(); }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeBytes(byte[] b) { source.writeBytes(b); return this; }
    public FriendlyByteBuf readBytes(byte[] b) { source.readBytes(b); return this; }
    public int readableBytes() { return source.readableBytes(); }
    public boolean isReadable() { return source.isReadable(); }
    public int readerIndex() { return source.readerIndex(); }
    public FriendlyByteBuf readerIndex(int i) { source.readerIndex(i); return this; }
    public int writerIndex() { return source.writerIndex(); }
    public boolean release() { return source.release(); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new DecoderException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) throw new DecoderException("VarLong too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new EncoderException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) {
        int len = readVarInt();
        if (len > maxLength * 3) throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        if (len < 0) throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
        if (len > source.readableBytes()) throw new DecoderException("Not enough bytes in buffer, expected " + len + ", but got " + source.readableBytes());
        String s = source.toString(source.readerIndex(), len, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + len);
        if (s.length() > maxLength) throw new DecoderException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return new ResourceLocation(readUtf(MAX_STRING_LENGTH)); }

    public <E extends Enum<E>> FriendlyByteBuf writeEnum(E e) { return writeVarInt(e.ordinal()); }
    public <E extends Enum<E>> E readEnum(Class<E> type) { return type.getEnumConstants()[readVarInt()]; }

    public <T> void writeCollection(Collection<T> items, BiConsumer<FriendlyByteBuf, T> writer) {
        writeVarInt(items.size());
        for (T t : items) writer.accept(this, t);
    }

    public <T> List<T> readList(Function<FriendlyByteBuf, T> reader) {
        int n = readVarInt();
        List<T> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(reader.apply(this));
        return out;
    }

    /** A compound in binary NBT, or a single TAG_END byte for null. */
    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        if (tag == null) {
            source.writeByte(Tag.TAG_END);
            return this;
        }
        try {
            NbtIo.write(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new EncoderException(e);
        }
        return this;
    }

    public CompoundTag readNbt() {
        int start = source.readerIndex();
        if (source.readByte() == Tag.TAG_END) return null;
        source.readerIndex(start);
        try {
            // No size limit is applied here; Minecraft's readNbt caps the tag at 2097152 bytes and
            // throws beyond that.
            return NbtIo.read(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new DecoderException(e);
        }
    }

    /** An item stack: a presence flag, then the stack saved as NBT. */
    public FriendlyByteBuf writeItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            writeBoolean(false);
            return this;
        }
        // After the flag this writes the stack's whole saved compound; Minecraft writes the item
        // id as a VarInt, the count as a byte and then only the stack's tag, so the bytes differ.
        writeBoolean(true);
        return writeNbt(stack.save(new CompoundTag()));
    }

    public ItemStack readItem() {
        if (!readBoolean()) return ItemStack.EMPTY;
        // Reads back only the layout writeItem above produces, not Minecraft's id, count and tag
        // layout.
        CompoundTag tag = readNbt();
        return tag == null ? ItemStack.EMPTY : ItemStack.of(tag);
    }
}
