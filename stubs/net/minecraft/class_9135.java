package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's PacketCodecs: the ones the mod's payloads use. */
public class class_9135 {
    public static final class_9139<ByteBuf, Boolean> field_48547 = class_9139.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final class_9139<ByteBuf, Long> field_48551 = class_9139.of(ByteBuf::writeLong, ByteBuf::readLong);
    public static final class_9139<ByteBuf, Float> field_48552 = class_9139.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final class_9139<ByteBuf, Integer> field_49675 = class_9139.of(ByteBuf::writeInt, ByteBuf::readInt);

    public static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_56363() {
        return codec -> class_9139.of((buf, list) -> {
            // The length is a fixed four-byte int here, unlike Minecraft, which writes a list's
            // size as a VarInt.
            buf.writeInt(list.size());
            for (V value : list) codec.encode(buf, value);
        }, buf -> {
            List<V> list = new ArrayList<>();
            for (int i = buf.readInt(); i > 0; i--) list.add(codec.decode(buf));
            return list;
        });
    }
}
