/*
 * Reads a whole shared library into memory, runs the ELF parser over it to fill an ElfInfo,
 * resolves that info's addresses to symbols with the NDK tool locator, and hands the result to the
 * callback. The callback runs even when reading fails, receiving whatever info was set before the
 * failure, with symbols left as the empty list ElfInfo starts with.
 */
package com.huawei.agconnect.crash.symbol.lib.ndk;

import com.huawei.agconnect.crash.symbol.lib.ElfInfoHandler;
import com.huawei.agconnect.crash.symbol.lib.elf.ElfParser;
import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;
import com.huawei.agconnect.crash.symbol.lib.reader.ElfReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * So file parser.
 *
 */
public final class SoFileParser {
    private String soPath;

    private ElfInfoHandler callback;

    /**
     * Constructor Method.
     *
     * @param soPath soPath
     * @param callback callback
     */
    public SoFileParser(String soPath, ElfInfoHandler callback) {
        this.soPath = soPath;
        this.callback = callback;
    }

    /**
     * Parse so file.
     *
     * @return int
     */
    public Integer parse() {
        ElfInfo info = new ElfInfo(soPath);
        // Version is fixed, and build time is the moment of parsing in the default time zone, not
        // anything read from the file.
        info.setVersion("1.0.0");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(new Date());
        info.setBuildTime(time);

        File file = new File(soPath);
        try {
            int length = (int) file.length();
            byte[] data = new byte[length];
            try (FileInputStream fis = new FileInputStream(file)) {
                int offset = 0;
                // read can return fewer bytes than asked, so it loops until the buffer is full; an
                // early end of stream becomes an IOException.
                while (offset < length) {
                    int result = fis.read(data, offset, length - offset);
                    if (result == -1) {
                        throw new IOException("Premature end of file");
                    }
                    offset += result;
                }
            }
            ByteBuffer buffer = ByteBuffer.wrap(data);
            ElfReader reader = new ElfReader(buffer, info);

            // The parser object is not kept; the addresses read next come from info, which the
            // reader was given along with the buffer.
            new ElfParser(reader);

            List<Long> addresses = info.getAddresses();
            // Needs NdkToolLocator.setup to have run first, since the locator's tool map is
            // created there.
            info.setSymbols(NdkToolLocator.getInstance().resolveAddresses(info.getMachine(), info.getPath(), addresses));
        } catch (IOException ex) {
            AGCLogger.error("Parse SoFile failed : " + ex.getMessage());
        }
        return callback.handle(info);
    }
}
