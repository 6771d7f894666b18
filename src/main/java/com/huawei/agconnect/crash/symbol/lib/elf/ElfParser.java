/*
 * Does all its work in the constructor. It checks the ELF magic, sets the reader's class and byte
 * order, then walks the section header table once. Note sections are searched for a GNU build id,
 * and symbol table headers are collected by type. Function addresses go into a sorted set, so
 * duplicates collapse and addresses come out in ascending order. .dynsym is read only when .symtab
 * yields no function.
 */
package com.huawei.agconnect.crash.symbol.lib.elf;

import com.huawei.agconnect.crash.symbol.lib.ndk.ElfInfo;
import com.huawei.agconnect.crash.symbol.lib.reader.ElfReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Parses an ELF image through its reader and sets on the reader's ElfInfo the bitness, the
 * machine, the GNU build id as UUID and the addresses of the defined functions, taken from
 * .symtab, or from .dynsym when .symtab has none.
 */
public final class ElfParser {
    /**
     * Section types, the note type and the symbol type take their values from the ELF standard.
     */
    private static final int SHT_SYMTAB = 2;

    private static final int SHT_NOTE = 7;

    private static final int SHT_DYNSYM = 11;

    private static final int NT_GNU_BUILD_ID = 3;

    private static final int STT_FUNC = 2;

    private final ElfReader reader;

    public ElfParser(ElfReader reader) throws IOException {
        this.reader = reader;
        parse(reader.getInfo());
    }

    private void parse(ElfInfo info) throws IOException {
        // At least the 16-byte e_ident is needed, and its first four bytes must be 0x7f, 'E', 'L',
        // 'F'.
        if (reader.size() < 16 || reader.u8(0) != 0x7f || reader.u8(1) != 'E' || reader.u8(2) != 'L'
            || reader.u8(3) != 'F') {
            throw new IOException("not an ELF file: " + info.getPath());
        }
        // Byte 4 is the class (1 for 32-bit, 2 for 64-bit) and byte 5 the byte order; both are set
        // on the reader before the first multi-byte read.
        int elfClass = reader.u8(4);
        reader.setFormat(elfClass, reader.u8(5));
        info.setBitness(elfClass);
        info.setMachine(reader.u16(18));

        boolean is64 = reader.is64();
        // e_shoff sits at 0x28 in 64-bit headers and 0x20 in 32-bit ones; e_shentsize and e_shnum
        // sit at 0x3a/0x3c or 0x2e/0x30.
        long sectionOffset = reader.word(is64 ? 0x28 : 0x20);
        int entrySize = reader.u16(is64 ? 0x3a : 0x2e);
        int count = reader.u16(is64 ? 0x3c : 0x30);

        List<Long> symtab = new ArrayList<>();
        List<Long> dynsym = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Example: with shoff 0x3000 and entsize 64, section 2's header starts at 0x3080, and
            // its sh_type is the 4 bytes at 0x3084.
            long header = sectionOffset + (long) i * entrySize;
            long type = reader.u32(header + 4);
            if (type == SHT_NOTE) {
                // Every note section is scanned, so a build id in a later section replaces one
                // found earlier.
                readBuildId(info, sectionOffset(header), sectionSize(header));
            } else if (type == SHT_SYMTAB) {
                symtab.add(header);
            } else if (type == SHT_DYNSYM) {
                dynsym.add(header);
            }
        }
        TreeSet<Long> functions = functionAddresses(symtab);
        if (functions.isEmpty()) {
            functions = functionAddresses(dynsym);
        }
        info.getAddresses().addAll(functions);
    }

    private long sectionOffset(long header) throws IOException {
        // sh_offset sits at 24 in 64-bit section headers and at 16 in 32-bit ones; sh_size, below,
        // sits at 32 or 20.
        return reader.word(header + (reader.is64() ? 24 : 16));
    }

    private long sectionSize(long header) throws IOException {
        return reader.word(header + (reader.is64() ? 32 : 20));
    }

    private void readBuildId(ElfInfo info, long offset, long size) throws IOException {
        long end = offset + size;
        // Each note has a 12-byte header (namesz, descsz, type) followed by the name and the
        // descriptor, each padded to 4 bytes; the loop stops once less than a header remains.
        while (offset + 12 <= end) {
            int nameSize = (int) reader.u32(offset);
            int descSize = (int) reader.u32(offset + 4);
            long type = reader.u32(offset + 8);
            long name = offset + 12;
            long desc = name + align4(nameSize);
            // Type 3 with the name GNU marks the build id. Its descriptor bytes become lowercase
            // hex, e.g. bytes 0x1a 0x02 give "1a02".
            if (type == NT_GNU_BUILD_ID && "GNU".equals(reader.string(name))) {
                StringBuilder hex = new StringBuilder();
                for (byte b : reader.bytes(desc, descSize)) {
                    hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
                }
                info.setUuid(hex.toString());
                return;
            }
            offset = desc + align4(descSize);
        }
    }

    private static long align4(long n) {
        // Rounds up to a multiple of 4: 5 becomes 8, and 4 stays 4.
        return (n + 3) & ~3L;
    }

    private TreeSet<Long> functionAddresses(List<Long> tables) throws IOException {
        TreeSet<Long> addresses = new TreeSet<>();
        boolean is64 = reader.is64();
        for (long header : tables) {
            long offset = sectionOffset(header);
            long size = sectionSize(header);
            // sh_entsize sits at 56 (64-bit) or 36 (32-bit). A zero entsize would keep the loop
            // below from advancing, so such a table is skipped.
            long entry = reader.word(header + (is64 ? 56 : 36));
            if (entry == 0) {
                continue;
            }
            for (long sym = offset; sym + entry <= offset + size; sym += entry) {
                // Elf64_Sym has st_info at 4, st_shndx at 6 and st_value at 8; Elf32_Sym has
                // st_value at 4, st_info at 12 and st_shndx at 14.
                int symInfo = reader.u8(sym + (is64 ? 4 : 12));
                int sectionIndex = reader.u16(sym + (is64 ? 6 : 14));
                long value = is64 ? reader.word(sym + 8) : reader.u32(sym + 4);
                // The low 4 bits of st_info are the symbol type. Section index 0 marks undefined
                // symbols, and a zero value has no address, so both are left out.
                if ((symInfo & 0xf) == STT_FUNC && sectionIndex != 0 && value != 0) {
                    addresses.add(value);
                }
            }
        }
        return addresses;
    }
}
