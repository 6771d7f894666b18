package com.huawei.agconnect.crash.symbol.lib;

import com.huawei.agconnect.crash.symbol.lib.ndk.ElfInfo;

/**
 * Receives the result of parsing one library; the returned number is the handler's status, 0 on
 * success.
 */
public interface ElfInfoHandler {
    int handle(ElfInfo elfInfo);
}
