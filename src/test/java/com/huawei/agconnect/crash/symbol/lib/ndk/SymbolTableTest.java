/*
 * Checks the native symbol steps: collecting .so files under a folder, locating NDK tools from an
 * install path, parsing a library into address records and writing them as a table file. The first
 * test compiles a real library with gcc and uses stub tools, so it needs gcc and the stubs folder
 * in the working directory. The other tests build an ElfInfo or a tool folder by hand.
 * NdkToolLocator is a shared instance, so each test that resolves addresses calls setup first.
 */
package com.huawei.agconnect.crash.symbol.lib.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class SymbolTableTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void buildsCollectsParsesAndWritesTheTableOfALibrary() throws Exception {
        File libs = tmp.newFolder("libs", "arm");
        File out = tmp.newFolder("out");
        File lib = new File(libs, "libdemo.so");
        // -g keeps the line info behind the table's file and line column, and --build-id provides
        // the 40-hex id in the table name.
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-g", "-O0", "-Wl,--build-id", "-o",
            lib.getPath(), new File("examples/crashsymbol/demo.c").getAbsolutePath()).inheritIO().start();
        assertEquals(0, gcc.waitFor());
        // The non-.so file beside the library must be filtered out. The library sits one folder
        // below the root that is passed in.
        new File(libs, "notes.txt").createNewFile();

        List<String> found = new SoFileCollector(tmp.getRoot().getPath() + "/libs", SoFileCollector.SO_FILTER).collect();
        assertEquals(Arrays.asList(lib.getPath()), found);
        assertTrue(NdkToolLocator.getInstance().setup(new File("stubs/ndk/21.4.7075529").getAbsolutePath()));
        assertEquals(Integer.valueOf(0), new SoFileParser(lib.getPath(), new SymbolTableWriter(out.getPath())).parse());

        File[] tables = out.listFiles();
        assertEquals(1, tables.length);
        String table = new String(Files.readAllBytes(tables[0].toPath()));
        // The library is built for the host, so the expected arch follows os.arch.
        String arch = System.getProperty("os.arch").equals("aarch64") ? "arm64-v8a" : "x86_64";
        assertTrue(tables[0].getName().matches("symbol_table_libdemo_" + arch + "_[0-9a-f]{40}\\.txt"));
        assertTrue(table, table.contains("Arch:" + arch + System.lineSeparator()));
        // Each record is a hex address, a function name and a source path, with the colon before
        // the line written as %3A.
        assertTrue(table, table.matches("(?s).*\n[0-9a-f]+\tdemo_add\t[^\t\n]*demo.c%3A3\n.*"));
        assertTrue(table, table.matches("(?s).*\n[0-9a-f]+\tdemo_twice\t[^\t\n]*demo.c%3A8\n.*"));
    }

    @Test
    public void setupRefusesBadPathsAndOldVersions() {
        NdkToolLocator locator = NdkToolLocator.getInstance();
        // These are refused: a path with no separator, a last segment that is not a version, and
        // versions 9, 15 and 123. The next test accepts 17.
        assertFalse(locator.setup("ndk-without-separator"));
        assertFalse(locator.setup("/opt/ndk/r21"));
        assertFalse(locator.setup("/opt/ndk/9.1.2"));
        assertFalse(locator.setup("/opt/ndk/15.2.5"));
        assertFalse(locator.setup("/opt/ndk/123.0.1"));
    }

    @Test
    public void anOldNdkFindsTheToolsOfItsHostAndAToolThatExitsGivesNoRecords() throws Exception {
        NdkToolLocator locator = NdkToolLocator.getInstance();
        File ndk = tmp.newFolder("ndk", "17.2.4988734");
        // A stub addr2line is copied into this host's toolchain bin folder, which setup then
        // accepts for an NDK of this version.
        File bin = new File(ndk, "toolchains/x86_64-4.9/prebuilt/linux-x86_64/bin");
        assertTrue(bin.mkdirs());
        File tool = new File(bin, "x86_64-linux-android-addr2line");
        Files.copy(new File("stubs/ndk/21.4.7075529/toolchains/llvm/prebuilt/linux-x86_64/bin/x86_64-linux-android-addr2line").toPath(), tool.toPath());
        assertTrue(tool.setExecutable(true));
        assertTrue(locator.setup(ndk.getPath()));
        // Machine 62 is the 0x3e that the ELF test maps to x86_64, so it selects the tool copied
        // above.
        List<String> records = locator.resolveAddresses(62, "/bin/ls", Arrays.asList(0L));
        assertEquals(1, records.size());
        assertTrue(records.get(0), records.get(0).startsWith("0\t"));
        // A library that does not exist gives an empty list.
        assertEquals(Arrays.asList(), locator.resolveAddresses(62, tmp.getRoot() + "/missing.so", Arrays.asList(0L)));
    }

    @Test
    public void tableNameAndHeaderComeFromTheInfo() throws Exception {
        File lib = tmp.newFile("libx.SO");
        ElfInfo info = new ElfInfo(lib.getPath());
        info.setMachine(0xf3);
        info.setBitness(2);
        info.setUuid("beef");
        info.setVersion("1.0.0");
        info.setBuildTime("2026-01-02 03:04:05");
        info.setSymbols(Arrays.asList("10\tf\ta.c%3A1"));
        File out = tmp.newFolder("tables");
        assertEquals(0, new SymbolTableWriter(out.getPath()).handle(info));
        String n = System.lineSeparator();
        // The header lines come in fixed order, each ended by the platform separator. An unknown
        // machine is shown as hex in parentheses, and the file name drops the .SO suffix.
        assertEquals("File:" + lib.getPath() + n + "Arch:unkown(f3)" + n + "Format:ELF/64-Bit" + n + "Version:1.0.0" + n
                + "UUID:beef" + n + "BuildTime:2026-01-02 03:04:05" + n + "SymbolTable:" + n + "10\tf\ta.c%3A1" + n,
            new String(Files.readAllBytes(new File(out, "symbol_table_libx_unkown(f3)_beef.txt").toPath())));

        // Once the library is deleted, handle answers 2 instead of 0.
        assertTrue(lib.delete());
        assertEquals(2, new SymbolTableWriter(out.getPath()).handle(info));
    }
}
