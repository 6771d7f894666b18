package com.huawei.agconnect.crash.symbol.lib.ndk;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Elf info class.
 *
 */
public final class ElfInfo {
    private static final int X86_MACHINE = 0x03;

    private static final int ARM32_MACHINE = 0x28;

    private static final int X86_64_MACHINE = 0x3e;

    private static final int ARM64_MACHINE = 0xb7;

    private String path;

    private String bitness;

    private String version;

    private String uuid;

    private String buildTime;

    private int machine;

    private List<String> symbols;

    private List<Long> addresses;

    /**
     * Constructor Method.
     *
     * @param path path
     */
    public ElfInfo(String path) {
        this.path = path;
        this.symbols = new ArrayList<>();
        this.addresses = new ArrayList<>();
    }

    /**
     * Get module name.
     *
     * @return string
     * @throws FileNotFoundException e
     */
    public String getModuleName() throws FileNotFoundException {
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            throw new FileNotFoundException("invalid: " + path);
        }
        String name = file.getName();

        // Only the last ".so" is cut off, in any letter case, so "libx.so" gives "libx". A name
        // with no ".so" is kept whole.
        int index = name.toUpperCase(Locale.ENGLISH).lastIndexOf(".SO");

        return index == -1 ? name : name.substring(0, index);
    }

    /**
     * Set machine.
     *
     * @param machine machine
     */
    public void setMachine(int machine) {
        this.machine = machine;
    }

    /**
     * Set version.
     *
     * @param version version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Set symbols.
     *
     * @param symbols symbols
     */
    public void setSymbols(List<String> symbols) {
        this.symbols = symbols;
    }

    /**
     * Get bitness.
     *
     * @return string
     */
    public String getBitness() {
        return bitness;
    }

    /**
     * Set bitness.
     *
     * @param bitness bitness
     */
    public void setBitness(int bitness) {
        // The values 1 and 2 follow the ELF class byte, where 1 means 32-bit and 2 means 64-bit.
        // Any other value is kept in the text so it can still be diagnosed.
        String b;
        if (bitness == 1) {
            b = "ELF/32-Bit";
        } else if (bitness == 2) {
            b = "ELF/64-Bit";
        } else {
            b = String.format(Locale.ENGLISH, "ELF/UNKNOWN(%d)", bitness);
        }
        this.bitness = b;
    }

    /**
     * Set uuid.
     *
     * @param uuid uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Get path.
     *
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * Set build time.
     *
     * @param buildTime buildTime
     */
    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    /**
     * Get machine.
     *
     * @return int
     */
    public int getMachine() {
        return machine;
    }

    /**
     * Get architecture.
     *
     * @return String
     */
    public String getArch() {
        String arch;
        // These cases are the ELF e_machine values that NdkToolLocator registers in decimal,
        // namely 3, 40, 62 and 183.
        switch (machine) {
            case X86_MACHINE:
                arch = "x86";
                break;
            case ARM32_MACHINE:
                arch = "armeabi-v7";
                break;
            case ARM64_MACHINE:
                arch = "arm64-v8a";
                break;
            case X86_64_MACHINE:
                arch = "x86_64";
                break;
            default:
                // Unknown machines show as hex, so 0xf3 appears as "unkown(f3)".
                arch = String.format(Locale.ENGLISH, "unkown(%s)", Integer.toHexString(machine));
        }

        return arch;
    }

    /**
     * Get version.
     *
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Get uuid.
     *
     * @return uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Get build time.
     *
     * @return string
     */
    public String getBuildTime() {
        return buildTime;
    }

    /**
     * Get symbols.
     *
     * @return list
     */
    public List<String> getSymbols() {
        return symbols;
    }

    /**
     * Get addresses.
     *
     * @return list
     */
    public List<Long> getAddresses() {
        // The live list is returned, so parsers add addresses to it in place.
        return addresses;
    }
}
