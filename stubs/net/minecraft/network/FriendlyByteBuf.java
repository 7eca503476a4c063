// Stand-in for Minecraft's FriendlyByteBuf: a netty heap buffer that writes and reads the game's types.
package net.minecraft.network;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    /** A buffer holding a copy of the source's readable bytes; what is written goes into this buffer. */
    public FriendlyByteBuf(ByteBuf source) {
        // Minecraft's FriendlyByteBuf wraps the source instead, so its reads and writes move the
        // source's own indices and bytes; here the source is left untouched.
        super(UnpooledByteBufAllocator.DEFAULT, Math.max(64, source.readableBytes()), Integer.MAX_VALUE);
        writeBytes(source, source.readerIndex(), source.readableBytes());
    }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        writeByte(v);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** writeVarLong */
    public FriendlyByteBuf m_130103_(long v) {
        while ((v & ~0x7FL) != 0) {
            writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        writeByte((int) v);
        return this;
    }

    /** readVarLong */
    public long m_130258_() {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }

    /** writeUtf, at most max characters */
    public FriendlyByteBuf m_130072_(String s, int max) {
        // Throws IllegalStateException and never checks the encoded byte length; Minecraft throws
        // netty's EncoderException here, DecoderException when reading, and also rejects more than
        // max * 3 UTF-8 bytes, so code catching those exceptions will miss these.
        if (s.length() > max) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + max + ")");
        return m_130087_(s.getBytes(StandardCharsets.UTF_8));
    }

    /** readUtf */
    public String m_130277_() { return m_130136_(32767); }

    /** readUtf, at most max characters */
    public String m_130136_(int max) {
        String s = new String(m_130101_(max * 3), StandardCharsets.UTF_8);
        if (s.length() > max) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        return s;
    }

    /** writeByteArray */
    public FriendlyByteBuf m_130087_(byte[] a) {
        m_130130_(a.length);
        writeBytes(a);
        return this;
    }

    /** readByteArray, at most max bytes */
    public byte[] m_130101_(int max) {
        int n = m_130242_();
        if (n < 0 || n > max) throw new IllegalStateException("ByteArray with size " + n + " is bigger than allowed " + max);
        byte[] a = new byte[n];
        readBytes(a);
        return a;
    }

    /** writeLongArray */
    public FriendlyByteBuf m_130091_(long[] a) {
        m_130130_(a.length);
        for (long v : a) writeLong(v);
        return this;
    }

    /** readLongArray */
    public long[] m_178381_() {
        int n = m_130242_();
        if (n < 0 || n > readableBytes() / 8) throw new IllegalStateException("LongArray with size " + n + " is bigger than allowed " + readableBytes() / 8);
        long[] a = new long[n];
        for (int i = 0; i < n; i++) a[i] = readLong();
        return a;
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    /** writeBlockPos */
    public FriendlyByteBuf m_130064_(BlockPos p) {
        writeLong(((long) p.m_123341_() & 0x3FFFFFFL) << 38 | ((long) p.m_123343_() & 0x3FFFFFFL) << 12 | (long) p.m_123342_() & 0xFFFL);
        return this;
    }

    /** readBlockPos */
    public BlockPos m_130135_() {
        long v = readLong();
        return new BlockPos((int) (v >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38));
    }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }

    /** readResourceLocation */
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); }

    /** writeNbt; null is written as an end tag */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) writeByte(0);
        else try {
            NbtIo.m_128941_(tag, new ByteBufOutputStream(this));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** readNbt; null for an end tag */
    public CompoundTag m_130260_() {
        if (getByte(readerIndex()) == 0) {
            readByte();
            return null;
        }
        // No size limit applies; Minecraft's readNbt caps a tag at 2097152 bytes and fails on
        // larger ones.
        try {
            return NbtIo.m_128928_(new ByteBufInputStream(this));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** writeComponent: contents, style and siblings */
    public FriendlyByteBuf m_130083_(Component c) {
        // Writes a binary layout that only m_130238_ reads back; Minecraft sends a component as a
        // JSON string, so bytes from either side cannot be read by the other.
        ComponentContents k = c.m_214077_();
        if (k instanceof TranslatableContents t) {
            writeByte(1);
            m_130070_(t.m_237508_());
            m_130130_(t.m_237523_().length);
            for (Object a : t.m_237523_()) {
                int kind = a instanceof Component ? 0 : a instanceof Integer ? 1 : a instanceof Long ? 2 : a instanceof Float ? 3 : a instanceof Double ? 4 : a instanceof Boolean ? 5 : 6;
                writeByte(kind);
                switch (kind) {
                    case 0 -> m_130083_((Component) a);
                    case 1 -> writeInt((Integer) a);
                    case 2 -> writeLong((Long) a);
                    case 3 -> writeFloat((Float) a);
                    case 4 -> writeDouble((Double) a);
                    case 5 -> writeBoolean((Boolean) a);
                    default -> m_130070_(String.valueOf(a));
                }
            }
        } else {
            writeByte(k instanceof KeybindContents ? 2 : 0);
            m_130070_(k.text());
        }
        Object[] f = c.m_7383_().fields();
        writeBoolean(f[0] != null);
        if (f[0] != null) writeInt(((TextColor) f[0]).m_131265_());
        for (int i = 1; i < 6; i++) writeByte(f[i] == null ? 0 : (Boolean) f[i] ? 2 : 1);
        writeBoolean(f[6] != null);
        if (f[6] instanceof ClickEvent e) m_130072_(e.m_130622_().name(), 64).m_130070_(e.m_130623_());
        Component hover = f[7] == null ? null : ((HoverEvent) f[7]).m_130823_(HoverEvent.Action.f_130831_);
        writeBoolean(hover != null);
        if (hover != null) m_130083_(hover);
        m_130130_(c.m_7360_().size());
        for (Component s : c.m_7360_()) m_130083_(s);
        return this;
    }

    /** readComponent */
    public Component m_130238_() {
        int kind = readByte();
        ComponentContents k;
        if (kind == 1) {
            String key = m_130277_();
            Object[] args = new Object[m_130242_()];
            for (int i = 0; i < args.length; i++) {
                args[i] = switch (readByte()) {
                    case 0 -> m_130238_();
                    case 1 -> readInt();
                    case 2 -> readLong();
                    case 3 -> readFloat();
                    case 4 -> readDouble();
                    case 5 -> readBoolean();
                    default -> m_130277_();
                };
            }
            k = new TranslatableContents(key, null, args);
        } else k = kind == 2 ? new KeybindContents(m_130277_()) : new LiteralContents(m_130277_());
        TextColor color = readBoolean() ? TextColor.m_131266_(readInt()) : null;
        Boolean[] b = new Boolean[5];
        for (int i = 0; i < 5; i++) {
            int v = readByte();
            b[i] = v == 0 ? null : v == 2;
        }
        ClickEvent click = readBoolean() ? new ClickEvent(ClickEvent.Action.valueOf(m_130136_(64)), m_130277_()) : null;
        HoverEvent hover = readBoolean() ? new HoverEvent(HoverEvent.Action.f_130831_, m_130238_()) : null;
        List<Component> siblings = new ArrayList<>();
        for (int i = m_130242_(); i > 0; i--) siblings.add(m_130238_());
        return new MutableComponent(k, siblings, new Style(color, b[0], b[1], b[2], b[3], b[4], click, hover));
    }

    /** writeItem: empty, or the item's id, the count and the tag */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) {
            writeBoolean(false);
            return this;
        }
        writeBoolean(true);
        // Writes the item's resource location as text; Minecraft writes its numeric registry id as
        // a VarInt.
        m_130085_(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        writeByte(stack.m_41613_());
        return m_130079_(stack.m_41783_());
    }

    /** readItem */
    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        Item item = BuiltInRegistries.f_257033_.m_7745_(m_130281_());
        ItemStack stack = new ItemStack(item, readByte());
        CompoundTag tag = m_130260_();
        if (tag != null) stack.m_41751_(tag);
        return stack;
    }
}
