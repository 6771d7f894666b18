/*
 * Finds the NDK's addr2line executables and uses them to turn code addresses in a native library
 * into function names and source locations. setup reads the NDK major version from the last path
 * segment and fills toolPaths, keyed by the decimal ELF machine number. Versions 16 to 18 fill it
 * from per-architecture toolchains folders, and 19 and later from the llvm prebuilt bin folder.
 * resolveAddresses then picks the tool for a library's machine number and talks to it line by
 * line. setup must run before resolveAddresses, since toolPaths is only created by setup, and the
 * shared instance keeps the map from the last setup.
 */
package com.huawei.agconnect.crash.symbol.lib.ndk;

import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * NDK tool locator.
 *
 */
public final class NdkToolLocator {
    /**
     * Written after each hex address so addr2line sees it as one complete input line.
     */
    private static final byte[] NEWLINE = new byte[] {'\n'};

    /**
     * Eagerly created shared instance; every caller of getInstance sees the same toolPaths.
     */
    private static NdkToolLocator instance = new NdkToolLocator();

    /**
     * Maps the decimal string of an ELF machine value, such as "183" for ARM64_MACHINE 0xb7 in
     * ElfInfo, to an addr2line path; a later tool with the same key replaces an earlier one.
     */
    private HashMap<String, Path> toolPaths;

    private NdkToolLocator() {
    }

    /**
     * Get NdkToolLocator instance.
     *
     * @return NdkToolLocator
     */
    public static NdkToolLocator getInstance() {
        return instance;
    }

    private Path getToolPath(int machine) {
        return toolPaths.get(String.valueOf(machine));
    }

    /**
     * Used for NDK 16 to 18: for each toolchain folder whose name starts with an architecture
     * prefix, every addr2line found below its prebuilt folder is registered under that folder's
     * architecture. Returns false only when the toolchains folder can't be listed.
     */
    private boolean scanToolchains(String ndkDir) {
        String toolchainDir = ndkDir + "/toolchains";

        final File[] files = new File(toolchainDir).listFiles();
        // The map is replaced before the null check, so a failed scan also drops tools registered
        // by an earlier setup.
        toolPaths = new HashMap<>();

        // listFiles returns null when the toolchains directory is missing or unreadable, and then
        // setup fails.
        if (files == null) {
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory()) {
                continue;
            }

            final String name = files[i].getName();
            if (name.startsWith("aarch64") || name.startsWith("arm") || name.startsWith("x86_64")
                || name.startsWith("x86")) {
                // The prebuilt directory is searched down through its host folder (linux-x86_64,
                // darwin-x86_64 or windows-x86_64) for these older NDK layouts.
                Path path = Paths.get(toolchainDir, name, "prebuilt");
                if (path != null) {
                    new SoFileCollector(path.toString(), NdkToolLocator::isAddr2line).collect()
                        .forEach(tool -> this.registerTool(name, tool));
                }
            }
        }

        return true;
    }

    /**
     * Resolve addresses to symbols.
     *
     * @param machine machine type
     * @param soPath so path
     * @param addrs addrs to be resolved
     * @return symbol list
     */
    public List<String> resolveAddresses(int machine, String soPath, List<Long> addrs) {
        List<String> methods = new ArrayList<>();
        Path toolPath = toolPaths.get(String.valueOf(machine));
        if (toolPath == null) {
            AGCLogger.error("Cannot find addr2line for " + machine);
            return methods;
        }

        // -C demangles C++ names and -f prints the function name before file:line, so each address
        // yields exactly two output lines; addresses go in on stdin rather than on the command
        // line.
        final String[] cmd = new String[]{toolPath.toString(), "-C", "-f", "-e", soPath};
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            if (process != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                BufferedOutputStream out = new BufferedOutputStream(process.getOutputStream());

                for (Long addr : addrs) {
                    // Hex without a 0x prefix, e.g. 4096 becomes "1000", which addr2line reads as
                    // a hex address.
                    String ad = Long.toString(addr, 16);
                    out.write(ad.getBytes("UTF-8"));
                    out.write(NEWLINE);
                    // Flushing per address is needed because the next readLine waits for the
                    // tool's answer; without it both sides would block.
                    out.flush();
                    String method = reader.readLine();
                    String file = reader.readLine();
                    // The tool gives no more lines once it has exited, for example on a missing
                    // library; the addresses resolved so far are kept.
                    if (file == null) {
                        break;
                    }
                    // URL-encoding keeps tabs and other separators out of the file field, e.g.
                    // src/a.cpp:12 becomes src%2Fa.cpp%3A12.
                    file = URLEncoder.encode(file, "UTF-8");

                    // Example row: 1000, foo() and src%2Fa.cpp%3A12 joined by tabs.
                    methods.add(String.join("\t", Long.toHexString(addr), method, file));
                }
            }
        } catch (IOException e) {
            // An I/O failure ends resolution; rows gathered before it are still returned.
            AGCLogger.error("getLineInfo ioexception:" + e.getMessage());
        } finally {
            if (process != null) {
                // The tool keeps waiting on stdin, so it is killed once the loop ends or fails.
                process.destroy();
            }
        }

        return methods;
    }

    /**
     * Setup tool.
     *
     * @param ndkPath ndkPath
     * @return true if success
     */
    public boolean setup(String ndkPath) {
        // Takes the last folder name under either separator. For /opt/ndk/21.4.7075529 the name is
        // 21.4.7075529 and the major is 21; a path without separators, or with a trailing one,
        // fails here or at the dot check.
        int i = Math.max(ndkPath.lastIndexOf("/"), ndkPath.lastIndexOf("\\"));
        if (i == -1 || ndkPath.length() == 0) {
            AGCLogger.error("ndk path is error.");
            return false;
        }
        String dirName = ndkPath.substring(i + 1);
        int ver = dirName.indexOf(".");
        if (ver <= 0) {
            AGCLogger.error("ndk path is error.");
            return false;
        }
        String major = dirName.substring(0, dirName.indexOf("."));
        // Only two-character majors pass, so 9.1 is rejected; a two-character major that isn't
        // numeric makes parseInt throw NumberFormatException out of setup.
        if (major.length() != 2) {
            AGCLogger.error("ndk path version is error.");
            return false;
        }
        ver = Integer.parseInt(major);
        if (ver < 16) {
            AGCLogger.error("ndk version is too early, the earliest supported version is 16.");
            return false;
        } else if (ver < 19) {
            return scanToolchains(ndkPath);
        } else {
            // For NDK 19 and later the tools sit in toolchains/llvm/prebuilt/<host>/bin, and the
            // first host folder with an existing bin wins. If none has one, the last host's bin
            // path is kept, collection finds nothing and setup still returns true.
            Path toolDirPath = null;
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(
                Paths.get(ndkPath, "toolchains", "llvm", "prebuilt"))) {
                for (Path path : ds) {
                    if (Files.isDirectory(path)) {
                        toolDirPath = Paths.get(path.toString(), "bin");

                        if (toolDirPath.toFile().exists()) {
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                AGCLogger.error(
                    String.format(Locale.ENGLISH, "get %s/toolchains/llvm/prebuilt child directory failed", ndkPath));
            }

            // Still null when the prebuilt folder has no subfolders or could not be listed.
            if (toolDirPath == null) {
                return false;
            }

            SoFileCollector collector = new SoFileCollector(toolDirPath.toString(), NdkToolLocator::isAddr2line);

            toolPaths = new HashMap<>();
            collector.collect().forEach((path) -> this.registerToolFromFile(path));

            return true;
        }
    }

    /**
     * aarch64 is tested before arm and x86_64 before x86, because the shorter prefixes also match
     * the longer names.
     */
    private void registerTool(String name, String path) {
        Path p = Paths.get(path);
        if (name.startsWith("aarch64")) {
            toolPaths.put("183", p);
        } else if (name.startsWith("arm")) {
            toolPaths.put("40", p);
        } else if (name.startsWith("x86_64")) {
            toolPaths.put("62", p);
        } else if (name.startsWith("x86")) {
            toolPaths.put("3", p);
        } else {
            AGCLogger.debug("ndk tool path" + name);
        }
    }

    /**
     * Matches by substring, so names such as aarch64-linux-android-addr2line or llvm-addr2line.exe
     * pass, and so would a folder with such a name.
     */
    private static boolean isAddr2line(File f) {
        String name = f.getName();
        return name.contains("addr2line");
    }

    /**
     * Picks the architecture from the tool's own file name: i686 maps to key 3 and aarch64 is
     * checked before arm. A name with no architecture prefix, such as llvm-addr2line, is only
     * logged and never registered.
     */
    private void registerToolFromFile(String path) {
        Path p = Paths.get(path);
        String name = p.getFileName().toString();
        if (name.startsWith("aarch64")) {
            toolPaths.put("183", p);
        } else if (name.startsWith("arm")) {
            toolPaths.put("40", p);
        } else if (name.startsWith("i686")) {
            toolPaths.put("3", p);
        } else if (name.startsWith("x86_64")) {
            toolPaths.put("62", p);
        } else {
            AGCLogger.debug("ndk tool file name" + name);
        }
    }
}
