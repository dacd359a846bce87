// Stand-in for Minecraft's NbtIo: reads and writes compound tags as gzipped binary NBT.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Writes a compound as gzipped binary NBT and reads it back: an unnamed root compound whose
 * entries are each a type byte, a key and a payload, with an end byte closing each compound.
 */
public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream output = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
            output.writeByte(Tag.TAG_COMPOUND);
            output.writeUTF("");
            write(output, tag);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream input = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            if (input.readByte() != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a compound tag");
            }
            input.readUTF();
            return (CompoundTag) read(input, Tag.TAG_COMPOUND);
        }
    }

    /**
     * Only byte, int, long, string, int-array, list and compound tags exist here, and any other
     * value gives an IOException, unlike Minecraft, which handles every NBT tag type.
     */
    private static byte typeOf(Object value) throws IOException {
        return switch (value) {
            case Byte ignored -> Tag.TAG_BYTE;
            case Integer ignored -> Tag.TAG_INT;
            case Long ignored -> Tag.TAG_LONG;
            case String ignored -> Tag.TAG_STRING;
            case int[] ignored -> Tag.TAG_INT_ARRAY;
            case Tag tag -> tag.getId();
            default -> throw new IOException("Unsupported tag value " + value);
        };
    }

    private static void write(DataOutputStream output, Object value) throws IOException {
        switch (value) {
            case Byte number -> output.writeByte(number);
            case Integer number -> output.writeInt(number);
            case Long number -> output.writeLong(number);
            case String text -> output.writeUTF(text);
            case int[] numbers -> {
                output.writeInt(numbers.length);
                for (int number : numbers) {
                    output.writeInt(number);
                }
            }
            case ListTag list -> {
                output.writeByte(list.getElementType());
                output.writeInt(list.size());
                for (Tag element : list) {
                    write(output, element);
                }
            }
            case CompoundTag compound -> {
                for (var entry : compound.values.entrySet()) {
                    output.writeByte(typeOf(entry.getValue()));
                    output.writeUTF(entry.getKey());
                    write(output, entry.getValue());
                }
                output.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Unsupported tag value " + value);
        }
    }

    private static Object read(DataInputStream input, byte type) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return input.readByte();
            case Tag.TAG_INT: return input.readInt();
            case Tag.TAG_LONG: return input.readLong();
            case Tag.TAG_STRING: return input.readUTF();
            case Tag.TAG_INT_ARRAY: {
                int[] numbers = new int[input.readInt()];
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = input.readInt();
                }
                return numbers;
            }
            case Tag.TAG_LIST: {
                byte elementType = input.readByte();
                ListTag list = new ListTag();
                for (int i = input.readInt(); i > 0; i--) {
                    list.add((Tag) read(input, elementType));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte entryType = input.readByte(); entryType != Tag.TAG_END; entryType = input.readByte()) {
                    String key = input.readUTF();
                    compound.values.put(key, read(input, entryType));
                }
                return compound;
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
