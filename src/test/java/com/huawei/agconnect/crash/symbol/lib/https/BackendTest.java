/*
 * Runs the upload client against a local symbol server. A token is requested with client
 * credentials, and a file is then posted under that token. The server keeps each upload by token,
 * so the test can check the name, bytes and form fields it received. Each failure shown here comes
 * back from the client as null.
 */
package com.huawei.agconnect.crash.symbol.lib.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import symbolserver.SymbolServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BackendTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test, so each test gets its own server, which stop
     * shuts down.
     */
    private final SymbolServer server = newServer();

    /**
     * Wrapping the checked IOException lets this method serve as a field initializer.
     */
    private static SymbolServer newServer() {
        try {
            return new SymbolServer();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    private String token(List<String> hosts) {
        ClientTokenRequest request = new ClientTokenRequest();
        request.setHosts(hosts);
        request.setAppId("app");
        request.setClientId("client");
        request.setClientSecret("secret");
        JsonObject answer = Backend.postJson(request, JsonObject.class);
        // Null when the post failed.
        return answer == null ? null : answer.get("access_token").getAsString();
    }

    private UploadRequest upload(String token, File file) {
        UploadRequest request = new UploadRequest();
        request.setHosts(Collections.singletonList(server.host()));
        request.setToken(token);
        request.setAppid("app");
        request.setClientid("client");
        request.setVersion("2.0");
        request.setFile(file);
        return request;
    }

    @Test
    public void getsATokenForTheClient() {
        assertNotNull(token(Collections.singletonList(server.host())));
    }

    @Test
    public void uploadsAFileUnderTheToken() throws Exception {
        String token = token(Collections.singletonList(server.host()));
        File table = tmp.newFile("symbol_table_x.txt");
        Files.write(table.toPath(), "SymbolTable:\n10\tf\ta.c%3A1\n".getBytes());
        JsonObject answer = Backend.postFile(upload(token, table), JsonObject.class);
        assertEquals(0, answer.get("code").getAsInt());
        SymbolServer.Upload kept = server.uploads(token).get(0);
        assertEquals("symbol_table_x.txt", kept.fileName);
        assertEquals("SymbolTable:\n10\tf\ta.c%3A1\n", new String(kept.content));
        assertEquals("2.0", kept.fields.get("version"));
        // The type field is not set on the request here, so its value 1 is added by the client.
        assertEquals("1", kept.fields.get("type"));
    }

    @Test
    public void nonOkAnswersAndMissingFilesGiveNull() throws Exception {
        File table = tmp.newFile("t.txt");
        // A token the server never issued gives null, and so does a file that does not exist.
        assertNull(Backend.postFile(upload("not-issued", table), JsonObject.class));
        assertNull(Backend.postFile(upload("not-issued", new File(tmp.getRoot(), "missing.txt")), JsonObject.class));
        // A token request without an app ID or secret also gives null.
        ClientTokenRequest noSecret = new ClientTokenRequest();
        noSecret.setHosts(Collections.singletonList(server.host()));
        noSecret.setClientId("client");
        assertNull(Backend.postJson(noSecret, JsonObject.class));
    }

    @Test
    public void hostsWithoutSchemeGetHttpsAndAnUnknownHostMovesToTheNext() {
        ClientTokenRequest request = new ClientTokenRequest();
        // Hosts without a scheme are given https, and each host gets the token path appended.
        request.setHosts(Arrays.asList("connect.example.invalid", "http://127.0.0.1:1"));
        assertEquals(Arrays.asList("https://connect.example.invalid/agc/apigw/oauth2/v1/token",
            "http://127.0.0.1:1/agc/apigw/oauth2/v1/token"), request.getUrls());

        assertNotNull(token(Arrays.asList("http://no-such-host.invalid", server.host())));
        assertNull(token(Arrays.asList("http://127.0.0.1:1", server.host())));
    }
}
