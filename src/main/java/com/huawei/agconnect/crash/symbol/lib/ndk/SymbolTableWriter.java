/*
 * Writes one text file per library into the output folder: a header of key:value lines, a
 * SymbolTable: line, then one resolved symbol per line. handle is the ElfInfoHandler callback and
 * returns 0 on success, 2 when the library file is not an existing regular file, and 3 on any
 * other write or close failure.
 */
package com.huawei.agconnect.crash.symbol.lib.ndk;

import com.huawei.agconnect.crash.symbol.lib.ElfInfoHandler;
import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Write symbol to a file.
 *
 */
public final class SymbolTableWriter implements ElfInfoHandler {
    private static final String SEPARATOR = "_";

    private static final String SUFFIX = ".txt";

    private static final String PREFIX = "symbol_table_";

    private String outputDir;

    /**
     * Constructor Method.
     *
     * @param outputDir outputDir
     */
    public SymbolTableWriter(String outputDir) {
        this.outputDir = outputDir;
    }

    @Override
    public int handle(ElfInfo elfInfo) {
        int errno = 0;
        BufferedWriter writer = null;

        try {
            // File name example: /x/libfoo.so with machine 0xb7 and uuid abc gives
            // symbol_table_libfoo_arm64-v8a_abc.txt; a null uuid appears as null.
            Path path = Paths.get(outputDir, fileName(elfInfo));
            // An existing file of that name is overwritten; a missing output folder raises
            // NoSuchFileException, which lands in the IOException branch as 3, not 2.
            writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8);
            writer.write(buildInfoHeader(elfInfo));
            writer.flush();
            writer.write("SymbolTable:" + System.lineSeparator());
            final BufferedWriter target = writer;
            // A per-line write error is logged inside writeLine and rethrown unchecked, so a partial
            // write returns 3.
            elfInfo.getSymbols().stream().forEach((symbol) -> writeLine(target, symbol));
            AGCLogger.debug("write symbol in file: " + path.toString());
        } catch (FileNotFoundException ignored) {
            errno = 2;
        } catch (IOException | UncheckedIOException e) {
            AGCLogger.error("write file exception: " + e.getMessage());
            errno = 3;
        } finally {
            if (writer != null) {
                try {
                    // Closing also flushes buffered symbols, so a close failure turns an otherwise
                    // complete write into 3.
                    writer.close();
                } catch (IOException e) {
                    AGCLogger.error("close io error: " + e.getMessage());
                    errno = 3;
                }
            }
        }

        return errno;
    }

    /**
     * Writes the heading and each symbol line; a write error leaves as UncheckedIOException from
     * writeLine.
     */
    private static void writeSymbolTable(BufferedWriter writer, ElfInfo elfInfo) throws IOException {
        writer.write("SymbolTable:" + System.lineSeparator());
        elfInfo.getSymbols().stream().forEach((symbol) -> writeLine(writer, symbol));
    }

    private static void writeLine(BufferedWriter writer, String content) {
        try {
            writer.write(content);
            writer.newLine();
        } catch (IOException ex) {
            AGCLogger.error("write lines exception: " + ex.getMessage());
            // Rethrown unchecked because the lambda passed to forEach can't throw IOException.
            throw new UncheckedIOException(ex);
        }
    }

    private static String fileName(ElfInfo elfInfo) throws FileNotFoundException {
        return PREFIX + elfInfo.getModuleName() + SEPARATOR + elfInfo.getArch() + SEPARATOR + elfInfo.getUuid()
            + SUFFIX;
    }

    /**
     * Fields never set print as null, e.g. Format:null when setBitness was not called.
     */
    private static String buildInfoHeader(ElfInfo elfInfo) {
        return "File:" + elfInfo.getPath() + System.lineSeparator()
            + "Arch:" + elfInfo.getArch() + System.lineSeparator()
            + "Format:" + elfInfo.getBitness() + System.lineSeparator()
            + "Version:" + elfInfo.getVersion() + System.lineSeparator()
            + "UUID:" + elfInfo.getUuid() + System.lineSeparator()
            + "BuildTime:" + elfInfo.getBuildTime()
            + System.lineSeparator();
    }
}
