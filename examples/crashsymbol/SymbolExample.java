/*
 * Runs the symbol pipeline end to end. gcc builds libs/libdemo.so from the C file, SoFileCollector
 * lists the libraries in libs, and NdkToolLocator is set up from the NDK folder. Each library is
 * then parsed by a SoFileParser whose SymbolTableWriter writes into tables, and the written tables
 * are printed. A token is then requested from the SymbolServer's host with Backend.postJson, and
 * each table is posted with Backend.postFile under the token's access_token. The server's kept
 * uploads are listed before the finally block stops it.
 */
package crashsymbol;

import com.google.gson.JsonObject;
import com.huawei.agconnect.crash.symbol.lib.https.Backend;
import com.huawei.agconnect.crash.symbol.lib.https.ClientTokenRequest;
import com.huawei.agconnect.crash.symbol.lib.https.UploadRequest;
import com.huawei.agconnect.crash.symbol.lib.ndk.NdkToolLocator;
import com.huawei.agconnect.crash.symbol.lib.ndk.SoFileCollector;
import com.huawei.agconnect.crash.symbol.lib.ndk.SoFileParser;
import com.huawei.agconnect.crash.symbol.lib.ndk.SymbolTableWriter;

import symbolserver.SymbolServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Start of the crash-symbol library: builds a shared library from a C file with gcc, collects and
 * parses it, writes its symbol table, gets a token from the server stand-in and uploads the table.
 * Arguments: the C file, the output folder, and the NDK folder (the stand-in in stubs/ by default).
 */
public final class SymbolExample {
    public static void main(String[] args) throws Exception {
        File source = new File(args[0]);
        File out = new File(args[1]);
        // args[0] and args[1] are required, so fewer than two arguments throw
        // ArrayIndexOutOfBoundsException; only the NDK folder has a fallback.
        String ndk = args.length > 2 ? args[2] : "stubs/ndk/21.4.7075529";
        File libs = new File(out, "libs");
        File tables = new File(out, "tables");
        libs.mkdirs();
        tables.mkdirs();

        File lib = new File(libs, "libdemo.so");
        // -Wl,--build-id asks the linker for a GNU build-id note, and -g adds debug info. waitFor
        // blocks until gcc ends, so the library is on disk before it is collected; the exit code
        // is only printed.
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-g", "-O0", "-Wl,--build-id",
            "-o", lib.getPath(), source.getPath()).inheritIO().start();
        System.out.println("gcc -> exit " + gcc.waitFor() + ", " + lib);

        List<String> found = new SoFileCollector(libs.getPath(), SoFileCollector.SO_FILTER).collect();
        System.out.println("collect -> " + found);
        System.out.println("setup " + ndk + " -> " + NdkToolLocator.getInstance().setup(ndk));

        for (String path : found) {
            System.out.println("parse " + path + " -> " + new SoFileParser(path, new SymbolTableWriter(tables.getPath())).parse());
        }
        // Listed once after every parse has run, and reused by the upload loop, so exactly these
        // tables are uploaded.
        File[] written = tables.listFiles();
        for (File table : written) {
            System.out.println("== " + table.getName());
            System.out.print(new String(Files.readAllBytes(table.toPath())));
        }

        SymbolServer server = new SymbolServer();
        try {
            List<String> hosts = Collections.singletonList(server.host());
            ClientTokenRequest tokenRequest = new ClientTokenRequest();
            tokenRequest.setHosts(hosts);
            tokenRequest.setAppId("demo-app");
            tokenRequest.setClientId("demo-client");
            tokenRequest.setClientSecret("demo-secret");
            // The answer is read as a JSON object; its access_token field authorises each upload
            // and the final listing.
            JsonObject token = Backend.postJson(tokenRequest, JsonObject.class);
            System.out.println("token -> " + token);

            for (File table : written) {
                UploadRequest upload = new UploadRequest();
                upload.setHosts(hosts);
                upload.setToken(token.get("access_token").getAsString());
                upload.setAppid("demo-app");
                upload.setClientid("demo-client");
                upload.setVersion("1.0.0");
                upload.setFile(table);
                System.out.println("upload " + table.getName() + " -> " + Backend.postFile(upload, JsonObject.class));
            }
            // Listing with the same token shows what the server stored for it: file name, content
            // length in bytes and the form fields.
            for (SymbolServer.Upload kept : server.uploads(token.get("access_token").getAsString())) {
                System.out.println("server keeps " + kept.fileName + " (" + kept.content.length + " bytes) " + kept.fields);
            }
        } finally {
            // The server is stopped even when the token request or an upload throws.
            server.stop();
        }
    }
}
