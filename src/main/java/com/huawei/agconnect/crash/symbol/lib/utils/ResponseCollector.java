package com.huawei.agconnect.crash.symbol.lib.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects the bytes of a response as they are read and gives them back as UTF-8 text.
 */
public final class ResponseCollector {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    /**
     * Appends the first length bytes of buffer.
     */
    public void append(byte[] buffer, int length) {
        bytes.write(buffer, 0, length);
    }

    /**
     * Returns everything collected so far as text.
     */
    public String text() {
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
