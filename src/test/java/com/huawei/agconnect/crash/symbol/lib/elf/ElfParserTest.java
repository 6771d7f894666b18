/*
 * Builds small ELF images in memory and checks what the parser records from them: bitness,
 * architecture, build-id and the addresses of defined functions. The builder places the data
 * blocks after the file header, pads each to 8 bytes, and then writes the section header table,
 * whose offset the file header points to. Each test parses one image into an ElfInfo and asserts
 * on it; a shell script stands for input without the ELF magic.
 */
package com.huawei.agconnect.crash.symbol.lib.elf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.agconnect.crash.symbol.lib.ndk.ElfInfo;
import com.huawei.agconnect.crash.symbol.lib.reader.ElfReader;

import org.junit.Test;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;

public class ElfParserTest {
    /**
     * These are ELF section type values for the full and the dynamic symbol table.
     */
    private static final int SYMTAB = 2;
    private static final int DYNSYM = 11;

    /**
     * A minimal ELF image: sections null, .shstrtab, .strtab, a symbol table of the given type,
     * .text and, when buildId is given, a GNU build-id note. The symbols are a defined function at
     * 0x1040, an undefined function and a data object.
     */
    static byte[] elf(boolean is64, ByteOrder order, int symbolType, byte[] buildId, int machine) {
        int wordSize = is64 ? 8 : 4;
        int headerSize = is64 ? 64 : 52;
        int shEntry = is64 ? 64 : 40;
        int symEntry = is64 ? 24 : 16;
        // The names start at offsets 1, 11, 19, 27 and 33 of this 39-byte table, matching the
        // first column of headers. In str, f1, undef and obj start at 1, 4 and 10.
        byte[] shstr = "\0.shstrtab\0.strtab\0.symtab\0.text\0.note\0".getBytes();
        byte[] str = "\0f1\0undef\0obj\0".getBytes();
        ByteBuffer syms = ByteBuffer.allocate(symEntry * 4).order(order);
        // Each row holds the name offset, value, info and section index. Index 4 is .text, while
        // index 0 leaves the second function undefined, so 0x1040 is the only address expected.
        int[][] table = {{0, 0, 0, 0}, {1, 0x1040, 0x12, 4}, {4, 0, 0x12, 0}, {10, 0x2000, 0x11, 4}};
        for (int[] s : table) {
            if (is64) {
                // 64-bit entries put info, other and section index before the 8-byte value and
                // size; 32-bit entries put them after. Size is always 0.
                syms.putInt(s[0]).put((byte) s[2]).put((byte) 0).putShort((short) s[3]).putLong(s[1]).putLong(0);
            } else {
                syms.putInt(s[0]).putInt(s[1]).putInt(0).put((byte) s[2]).put((byte) 0).putShort((short) s[3]);
            }
        }
        // The note holds the name size 4, the id length, type 3, then the name and the id, so 12 +
        // 4 bytes come before the id.
        ByteBuffer note = ByteBuffer.allocate(buildId == null ? 0 : 16 + buildId.length).order(order);
        if (buildId != null) {
            note.putInt(4).putInt(buildId.length).putInt(3).put("GNU\0".getBytes()).put(buildId);
        }
        byte[][] data = {shstr, str, syms.array(), new byte[16], note.array()};
        int[] offsets = new int[data.length];
        int offset = headerSize;
        for (int i = 0; i < data.length; i++) {
            offsets[i] = offset;
            // Rounds each block up to a multiple of 8. The 39-byte shstr takes 40 bytes, so after
            // a 64-bit header str starts at 64 + 40 = 104.
            offset += (data[i].length + 7) & ~7;
        }
        // Without a build-id the note header is not written, though its empty block still gets an
        // offset.
        int sections = buildId == null ? 5 : 6;
        ByteBuffer out = ByteBuffer.allocate(offset + sections * shEntry).order(order);
        // The class and data bytes tell the parser which word size and byte order the later fields
        // use.
        out.put(new byte[] {0x7f, 'E', 'L', 'F', (byte) (is64 ? 2 : 1),
            (byte) (order == ByteOrder.BIG_ENDIAN ? 2 : 1), 1, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        out.putShort((short) 3).putShort((short) machine).putInt(1);
        putWord(out, is64, 0);
        putWord(out, is64, 0);
        putWord(out, is64, offset);
        out.putInt(0).putShort((short) headerSize).putShort((short) 0).putShort((short) 0)
            .putShort((short) shEntry).putShort((short) sections).putShort((short) 1);
        for (int i = 0; i < data.length; i++) {
            out.position(offsets[i]);
            out.put(data[i]);
        }
        // Skipping one entry leaves the null section header as zeros.
        out.position(offset + shEntry);
        // Rows are name offset, type, data block and entry size. The section index is the block
        // index plus one, so .strtab is section 2, the link given to the symbol table.
        int[][] headers = {{1, 3, 0, 0}, {11, 3, 1, 0}, {19, symbolType, 2, symEntry}, {27, 1, 3, 0}, {33, 7, 4, 0}};
        for (int i = 0; i < sections - 1; i++) {
            int[] h = headers[i];
            out.putInt(h[0]).putInt(h[1]);
            putWord(out, is64, 0);
            putWord(out, is64, 0);
            putWord(out, is64, offsets[h[2]]);
            putWord(out, is64, data[h[2]].length);
            out.putInt(h[1] == symbolType ? 2 : 0).putInt(1);
            putWord(out, is64, wordSize);
            putWord(out, is64, h[3]);
        }
        return out.array();
    }

    private static void putWord(ByteBuffer out, boolean is64, long value) {
        if (is64) {
            out.putLong(value);
        } else {
            out.putInt((int) value);
        }
    }

    private static ElfInfo parse(byte[] image) throws IOException {
        ElfInfo info = new ElfInfo("lib.so");
        new ElfParser(new ElfReader(ByteBuffer.wrap(image), info));
        return info;
    }

    @Test
    public void readsBothClassesAndByteOrders() throws IOException {
        byte[] id = {(byte) 0xab, 0x01, 0x02, (byte) 0xff};
        ElfInfo little64 = parse(elf(true, ByteOrder.LITTLE_ENDIAN, SYMTAB, id, 0xb7));
        assertEquals("ELF/64-Bit", little64.getBitness());
        assertEquals("arm64-v8a", little64.getArch());
        // The id bytes come back as lowercase hex in stored order, for both byte orders.
        assertEquals("ab0102ff", little64.getUuid());
        assertEquals(Collections.singletonList(0x1040L), little64.getAddresses());

        ElfInfo big32 = parse(elf(false, ByteOrder.BIG_ENDIAN, SYMTAB, id, 0x28));
        assertEquals("ELF/32-Bit", big32.getBitness());
        assertEquals("armeabi-v7", big32.getArch());
        assertEquals("ab0102ff", big32.getUuid());
        assertEquals(Collections.singletonList(0x1040L), big32.getAddresses());
    }

    @Test
    public void noBuildIdLeavesUuidUnsetAndDynsymServesWithoutSymtab() throws IOException {
        // Section names stay the same and only the type changes, so the dynamic table must be
        // found by its type.
        ElfInfo info = parse(elf(false, ByteOrder.LITTLE_ENDIAN, DYNSYM, null, 3));
        assertNull(info.getUuid());
        assertEquals(Arrays.asList(0x1040L), info.getAddresses());
    }

    @Test
    public void noSymbolTableGivesNoAddresses() throws IOException {
        // With type 1 no symbol table exists, yet the file header still gives the architecture.
        ElfInfo info = parse(elf(true, ByteOrder.LITTLE_ENDIAN, 1, null, 0x3e));
        assertTrue(info.getAddresses().isEmpty());
        assertEquals("x86_64", info.getArch());
    }

    @Test(expected = IOException.class)
    public void refusesWhatIsNotElf() throws IOException {
        parse("#!/bin/sh\necho not elf\n".getBytes());
    }
}
