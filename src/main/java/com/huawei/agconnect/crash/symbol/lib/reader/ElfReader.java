package com.huawei.agconnect.crash.symbol.lib.reader;

import com.huawei.agconnect.crash.symbol.lib.ndk.ElfInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the fields of an ELF image held in a buffer, in the image's byte order and class, and
 * holds the ElfInfo that the parser fills.
 */
public final class ElfReader {
    private static final int CLASS_64 = 2;

    private static final int DATA_BIG_ENDIAN = 2;

    private final ByteBuffer buffer;

    private final ElfInfo info;

    private boolean is64;

    public ElfReader(ByteBuffer buffer, ElfInfo info) {
        this.buffer = buffer;
        this.info = info;
    }

    public ElfInfo getInfo() {
        return info;
    }

    /**
     * Sets the class (1 for 32-bit, 2 for 64-bit) and data encoding from the ELF identification.
     */
    public void setFormat(int elfClass, int data) {
        is64 = elfClass == CLASS_64;
        buffer.order(data == DATA_BIG_ENDIAN ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    }

    public boolean is64() {
        return is64;
    }

    public int size() {
        return buffer.limit();
    }

    public int u8(long offset) throws IOException {
        return buffer.get(check(offset, 1)) & 0xff;
    }

    public int u16(long offset) throws IOException {
        return buffer.getShort(check(offset, 2)) & 0xffff;
    }

    public long u32(long offset) throws IOException {
        return buffer.getInt(check(offset, 4)) & 0xffffffffL;
    }

    /**
     * An address, offset or size: four bytes in a 32-bit image, eight in a 64-bit one.
     */
    public long word(long offset) throws IOException {
        return is64 ? buffer.getLong(check(offset, 8)) : u32(offset);
    }

    public byte[] bytes(long offset, int length) throws IOException {
        byte[] out = new byte[length];
        int start = check(offset, length);
        for (int i = 0; i < length; i++) {
            out[i] = buffer.get(start + i);
        }
        return out;
    }

    /**
     * The NUL-terminated string that starts at offset.
     */
    public String string(long offset) throws IOException {
        int start = check(offset, 0);
        int end = start;
        while (end < buffer.limit() && buffer.get(end) != 0) {
            end++;
        }
        return new String(bytes(start, end - start), StandardCharsets.UTF_8);
    }

    private int check(long offset, int length) throws IOException {
        if (offset < 0 || offset + length > buffer.limit()) {
            throw new IOException("ELF offset out of range: " + offset);
        }
        return (int) offset;
    }
}
