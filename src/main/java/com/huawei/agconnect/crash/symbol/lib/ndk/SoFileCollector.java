/*
 * Walks a folder tree depth-first and returns the path of every entry the given filter accepts, in
 * the order the directory streams list them. Folders are both descended into and offered to the
 * filter, so the filter alone decides whether folders appear in the result.
 */
package com.huawei.agconnect.crash.symbol.lib.ndk;

import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * So file collector.
 *
 */
public final class SoFileCollector {
    /**
     * So filter.
     */
    public interface SoFilter {
        /**
         * Filter some file.
         *
         * @param f file
         * @return false if filtered.
         */
        boolean filter(File f);
    }

    /**
     * Accepts regular files whose name ends with .so.
     */
    public static final SoFilter SO_FILTER = SoFileCollector::isSoFile;

    private String rootDir;

    private SoFilter filter;

    /**
     * Construction method.
     *
     * @param rootDir rootDir
     * @param filter filter
     */
    public SoFileCollector(String rootDir, SoFilter filter) {
        this.rootDir = rootDir;
        this.filter = filter;
    }

    /**
     * Adds to the shared list. An unreadable folder is logged and its remaining entries are
     * skipped, while its parent's walk goes on; a missing root yields an empty list.
     */
    private void collectSoFiles(List<String> paths, Path path) {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(path)) {
            for (Path file : ds) {
                if (Files.isDirectory(file)) {
                    collectSoFiles(paths, file);
                }
                if (filter.filter(file.toFile())) {
                    paths.add(file.toString());
                }
            }
        } catch (IOException e) {
            AGCLogger.error("Add SoFile failed : " + e.getMessage());
        }
    }

    private static boolean isSoFile(File f) {
        // Case-insensitive, so libfoo.SO also matches; folders named like x.so do not, because
        // isFile is false for them.
        return f.isFile() && f.getName().toUpperCase(Locale.ENGLISH).endsWith(".SO");
    }

    /**
     * File collect.
     *
     * @return list
     */
    public List<String> collect() {
        List<String> libPaths = new ArrayList<>();
        collectSoFiles(libPaths, Paths.get(rootDir));
        return libPaths;
    }
}
