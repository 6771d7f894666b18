/*
 * Sends HTTP POST requests described by Request objects and turns a 200 reply into an instance of
 * the caller's class with Gson. postFile sends a multipart body holding the file and one text part
 * per exposed field, while postJson sends the exposed fields as one JSON body. Both start at URL
 * index 0 and call themselves with the next index only when the host cannot be resolved and
 * another URL remains. Any other IOException, or any status other than 200, is logged and gives
 * null. Each attempt closes its own streams in a finally block through closeIO.
 */
package com.huawei.agconnect.crash.symbol.lib.https;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;
import com.huawei.agconnect.crash.symbol.lib.utils.ResponseCollector;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Backend {
    /**
     * Connect timeout in milliseconds for the file upload only; the JSON path sets its own 8000 ms
     * connect and read timeouts.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * The per-request random boundary is appended to this, and the same value must open every part
     * and the closing delimiter of the body.
     */
    private static final String CONTENT_FORM_DATA_BOUNDARY = "multipart/form-data;boundary=";

    public static final String TWOHYPHENS = "--";

    /**
     * With boundary b, a part opens with "--b\r\n" and the body ends with "--b--\r\n".
     */
    public static final String END = "\r\n";

    /**
     * Logged in place of the server's body when the status is 413.
     */
    private static final String FILE_LARGE_ERROR =
        "Uploading failed because the file is too large, please upload it manually on the AGC website or contact the webmaster";

    /**
     * A null is skipped and a failed close is only logged, so the later closeIO calls in a finally
     * block still run.
     */
    private static void closeIO(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                AGCLogger.error("close io error:" + e.getMessage());
            }
        }
    }

    /**
     * Returns null without any request when the file is null or does not exist on disk.
     */
    public static <T> T postFile(FileRequest fileRequest, Class<T> tClass) {
        File dumpFile = fileRequest.getFile();
        if (dumpFile != null && dumpFile.exists()) {
            return postFileByHttpUrlConnection(fileRequest, tClass, 0);
        } else {
            return null;
        }
    }

    /**
     * index picks which of the request's URLs this attempt uses; only the UnknownHostException
     * path raises it.
     */
    private static <T> T postFileByHttpUrlConnection(FileRequest fileRequest, Class<T> tClass, int index) {
        ResponseCollector response = new ResponseCollector();

        // getUrls() must return at least one entry, because index 0 is read here without a check.
        String url = fileRequest.getUrls().get(index);

        DataOutputStream outStream = null;
        FileInputStream fis = null;
        InputStream inputStream = null;
        try {
            URL mURL = new URL(url);
            HttpURLConnection mHttpURLConnection = (HttpURLConnection) mURL.openConnection();

            // 设置超时、请求方法等
            mHttpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
            mHttpURLConnection.setDoOutput(true);
            mHttpURLConnection.setDoInput(true);
            mHttpURLConnection.setUseCaches(false);
            mHttpURLConnection.setRequestMethod("POST");
            for (Map.Entry<String, String> entry : fileRequest.getHeaders().entrySet()) {
                AGCLogger.info("addHeader:" + entry.getKey() + "=" + entry.getValue());
                mHttpURLConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }
            // A random UUID makes it unlikely that the boundary text also appears inside the
            // uploaded bytes.
            String boundary = UUID.randomUUID().toString(); //边界标识是随机生成的
            //设置正文类型
            mHttpURLConnection.addRequestProperty("Content-Type", CONTENT_FORM_DATA_BOUNDARY + boundary);

            mHttpURLConnection.connect();
            // 获取输出流
            outStream = new DataOutputStream(mHttpURLConnection.getOutputStream());
            File file = fileRequest.getFile();
            // The file part comes first, under field name "file"; the empty line made by END twice
            // separates the part headers from the raw bytes.
            String header =
                TWOHYPHENS + boundary + END + "Content-Disposition: form-data;name=\"file\"; filename=\"" + file
                    .getName() + "\"" + END + "Content-Type: application/octet-stream" + END
                    + "Content-Transfer-Encoding: binary" + END + END;
            outStream.writeBytes(header);
            fis = new FileInputStream(file);
            int len = 0;
            byte[] buffer = new byte[1024];
            // read may fill less than 1024 bytes, most often on the last chunk, so only len bytes
            // are written each time.
            while ((len = fis.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.writeBytes(END);
            // Only @Expose fields are serialized, and Gson leaves out null fields by default, so a
            // setter that was never called adds no part. Parsing the JSON back gives simple
            // name/value pairs to walk.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String params = gson.toJson(fileRequest);
            JsonParser jsonParser = new JsonParser();
            JsonElement jsonElement = jsonParser.parse(params);
            if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet(); //转换为键值对的集合
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    String propertiesTemp = TWOHYPHENS + boundary + END + "Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"" + END + "Content-Type: text/plain; charset=US-ASCII" + END
                        + "Content-Transfer-Encoding: 8bit" + END + END;
                    outStream.write(propertiesTemp.getBytes());
                    // writeBytes keeps only the low byte of each char, which matches the US-ASCII
                    // charset declared above. A type of 1 is sent as the text "1".
                    outStream.writeBytes(entry.getValue().getAsString());
                    outStream.writeBytes(END);
                }
            }
            // The trailing two hyphens mark the end of the multipart body; without them the server
            // cannot tell where the last part stops.
            String end = TWOHYPHENS + boundary + TWOHYPHENS + END;
            outStream.writeBytes(end);
            outStream.flush();
            // Waits for the server's status. The body is then read from the normal stream for 200
            // and from the error stream otherwise, so server error text can be logged.
            int code = mHttpURLConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                inputStream = new BufferedInputStream(mHttpURLConnection.getInputStream());
            } else {
                inputStream = new BufferedInputStream(mHttpURLConnection.getErrorStream());
            }
            byte[] inputBuff = new byte[1024];
            int length;
            while ((length = inputStream.read(inputBuff)) != -1) {
                response.append(inputBuff, length);
            }
            String res = response.text();
            if (code == HttpURLConnection.HTTP_OK) {
                Gson parser = new Gson();
                return parser.fromJson(res, tClass);

            } else {
                // For 413 the fixed message is logged instead of the server's reply.
                if (code == HttpURLConnection.HTTP_ENTITY_TOO_LARGE) {
                    AGCLogger.error(
                        String.format(Locale.ENGLISH, "ERROR:HTTP Exception, code:%s, response:%s", code,
                            FILE_LARGE_ERROR));
                } else {
                    AGCLogger.error(
                        String.format(Locale.ENGLISH, "ERROR:HTTP Exception, code:%s, response:%s", code, res));
                }
            }

        } catch (IOException e) {
            // Only an unresolvable host moves on. With two URLs, a failure at index 0 retries
            // index 1, and a failure there is logged. This frame's finally block still closes its
            // own streams after the nested call returns.
            if (e instanceof UnknownHostException && fileRequest.getUrls().size() > index + 1) {
                return postFileByHttpUrlConnection(fileRequest, tClass, ++index);
            }
            AGCLogger.error("ERROR:HTTP Exception, " + e.getMessage());
        } finally {
            closeIO(outStream);
            closeIO(fis);
            closeIO(inputStream);
        }
        return null;
    }

    /**
     * Tries the request's URLs from the first one; gives null on failure.
     */
    public static <T> T postJson(Request request, Class<T> tClass) {
        return postJsonByUrlConnection(request, tClass, 0);
    }

    private static <T> T postJsonByUrlConnection(Request request, Class<T> tClass, int index) {
        // Only @Expose fields go into the body, and the JSON is rebuilt on each fallback attempt.
        String json =
            new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(request); //这里需要设置@Expose注解

        String url = request.getUrls().get(index);

        HttpURLConnection urlConnection = null;
        BufferedInputStream in = null;
        DataOutputStream out = null;
        try {
            URL urlObject = new URL(url);
            urlConnection = (HttpURLConnection) urlObject.openConnection();  //服务器
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(8000);
            urlConnection.setReadTimeout(8000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            // setRequestProperty replaces earlier values, so a header entry named Content-Type
            // from getHeaders() would take the place of this one.
            urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE_JSON);
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // Asking for the output stream opens the connection, so every property must be set
            // before this line.
            out = new DataOutputStream(urlConnection.getOutputStream());
            // The JSON is sent as UTF-8 bytes, so non-ASCII text arrives whole.
            out.write(json.getBytes(StandardCharsets.UTF_8));
            out.flush();
            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream());
            } else {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            }

            byte[] inputBuff = new byte[1024];
            int length;
            ResponseCollector response = new ResponseCollector();
            while ((length = in.read(inputBuff)) != -1) {
                response.append(inputBuff, length);
            }
            String res = response.text();
            // Same rule as the file path: only a 200 body is parsed, and any other status is
            // logged with its body and gives null.
            if (code == HttpURLConnection.HTTP_OK) {
                Gson parser = new Gson();
                return parser.fromJson(res, tClass);
            } else {
                AGCLogger
                    .error(String.format(Locale.ENGLISH, "ERROR:HTTP Exception, code:%s, response:%s", code, res));
            }

        } catch (IOException e) {
            // Same host fallback as the file upload, using the next URL in list order.
            if (e instanceof UnknownHostException && request.getUrls().size() > index + 1) {
                return postJsonByUrlConnection(request, tClass, ++index);
            }
            AGCLogger.error("ERROR:HTTP Exception, " + e.getMessage());
        } finally {
            closeIO(out);
            closeIO(in);
        }
        return null;
    }

}
