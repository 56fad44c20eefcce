/*
 * Every public call funnels into execute. It opens one connection per request, writes an optional
 * body, checks the status and returns the whole response text. Bodies are passed as Body
 * callbacks, so form, JSON and multipart data are written into the connection's stream only after
 * the headers are set. The only instance state is the useCaches flag, fixed per client, so
 * requests share nothing else.
 */
package com.obmeno.citizen.api;

import com.obmeno.citizen.utils.Logger;

import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * HTTP calls to the app's servers over HttpURLConnection (which follows the JVM's proxy settings):
 * form posts, GETs with query parameters, JSON bodies and multipart uploads. A status outside 2xx
 * or a failed connection throws ApiException, except for the SAP/census calls, whose callers get an
 * empty response instead.
 */
public class ApiClient {

    /**
     * Used for bodies built by encode, whose UTF-8 percent-encoding matches the declared charset.
     */
    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String CRLF = "\r\n";
    /**
     * In milliseconds, applied to both the connect and each read. A stalled server ends in an
     * IOException and so in ApiException.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Lets each caller decide what to write, while execute owns opening and closing the stream.
     */
    private interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    private final boolean useCaches;

    public ApiClient(boolean useCaches) {
        this.useCaches = useCaches;
    }

    public ApiResponse get(String url, BasicNameValuePair... params) throws ApiException {
        // Params go into the query string through withQuery; with none, the URL is used unchanged.
        return execute("GET", withQuery(url, params), null, null, null);
    }

    public ApiResponse post(String url, BasicNameValuePair... params) throws ApiException {
        return execute("POST", url, FORM, body(encode(params)), null);
    }

    public ApiResponse putForm(String url, BasicNameValuePair... params) throws ApiException {
        return execute("PUT", url, FORM, body(encode(params)), null);
    }

    public ApiResponse delete(String url, BasicNameValuePair... params) throws ApiException {
        // Like get, it sends no body; params travel in the query.
        return execute("DELETE", withQuery(url, params), null, null, null);
    }

    /** GETs a body as text; a non-empty authorization goes out as the Authorization header. */
    public String getText(String url, String authorization) throws ApiException {
        return execute("GET", url, null, null, authorization).getBody();
    }

    public String postJson(String url, String json) throws ApiException {
        // The JSON string is sent as given, as UTF-8 bytes, and the response text is returned.
        return execute("POST", url, JSON, body(json), null).getBody();
    }

    public String putJson(String url, String json) throws ApiException {
        return execute("PUT", url, JSON, body(json), null).getBody();
    }

    public ApiResponse uploadFileWithMethod(String url, File file, String fileParam, String method, boolean isMedia, BasicNameValuePair... params) throws ApiException {
        // method is passed straight to the connection, so the caller picks the verb.
        return uploadFiles(url, Collections.singletonList(file), Collections.singletonList(fileParam), method, isMedia, params);
    }

    /**
     * Sends the params and the files as multipart/form-data. A null file is left out. A file whose
     * type its name does not tell goes as an image, or as a plain byte stream when isMedia (video, audio).
     */
    public ApiResponse uploadFiles(String url, List<File> files, List<String> fileParams, String method, boolean isMedia, BasicNameValuePair... params) throws ApiException {
        // A nanoTime suffix makes it unlikely that the boundary occurs inside the data.
        String boundary = "----CitizenBoundary" + System.nanoTime();
        return execute(method, url, "multipart/form-data; boundary=" + boundary, out -> {
            if (params != null) {
                for (BasicNameValuePair param : params) {
                    // Plain fields go before files; a null value becomes an empty field.
                    out.write(utf8("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + param.getName() + "\"" + CRLF + CRLF
                            + (param.getValue() == null ? "" : param.getValue()) + CRLF));
                }
            }
            // fileParams is matched to files by index, so a skipped null file still uses up its
            // name.
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                if (file == null) {
                    continue;
                }
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (type == null) {
                    // A name with no extension, such as "upload", gets image/jpeg, or
                    // application/octet-stream when isMedia.
                    type = isMedia ? "application/octet-stream" : "image/jpeg";
                }
                out.write(utf8("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + fileParams.get(i) + "\"; filename=\""
                        + file.getName() + "\"" + CRLF + "Content-Type: " + type + CRLF + CRLF));
                // copy closes the file stream even when writing fails. A missing or unreadable
                // file throws an IOException, which execute turns into ApiException.
                copy(new FileInputStream(file), out);
                out.write(utf8(CRLF));
            }
            // The trailing "--" marks the last part, as multipart/form-data requires.
            out.write(utf8("--" + boundary + "--" + CRLF));
        }, null);
    }

    /** GET on an SAP OData service; a failure is logged and gives a response without body. */
    public ApiResponse getOData(String url, BasicNameValuePair... params) {
        try {
            return get(url, params);
        } catch (ApiException e) {
            Logger.error(e.getMessage());
            return new ApiResponse(null);
        }
    }

    /** Form POST to the census query service; a failure is logged and gives a response without body. */
    public ApiResponse postQuery(String url, BasicNameValuePair... params) {
        try {
            return post(url, params);
        } catch (ApiException e) {
            Logger.error(e.getMessage());
            return new ApiResponse(null);
        }
    }

    private ApiResponse execute(String method, String url, String contentType, Body body, String authorization) throws ApiException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setUseCaches(useCaches);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            // Null and empty both mean no header.
            if (authorization != null && authorization.length() > 0) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (body != null) {
                // setDoOutput must come before getOutputStream. The stream is closed before
                // getResponseCode so the whole body is sent first.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // From 400 up, the body comes from the error stream, which may be null; read turns a
            // null stream into "".
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = read(in);
            // Anything outside 2xx is thrown, including a 3xx the connection did not follow. For
            // example, 404 gives "HTTP 404 GET <url>: <error body>" with status 404.
            if (status < 200 || status > 299) {
                throw new ApiException("HTTP " + status + " " + method + " " + url + ": " + text, status);
            }
            return new ApiResponse(text);
        } catch (IOException e) {
            // Connection, write, read and timeout failures all end here, with the cause kept.
            throw new ApiException(method + " " + url + " failed: " + e.getMessage(), e);
        } finally {
            // Runs on success and on every failure, so no connection is left open.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        if (in != null) {
            copy(in, buffer);
        }
        // Always decoded as UTF-8, whatever charset the server declares.
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Only the input is closed; the output belongs to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
            }
        } finally {
            in.close();
        }
    }

    private static String withQuery(String url, BasicNameValuePair... params) {
        String query = encode(params);
        // Joins with "&" when the URL already has a query: "x?a=1" with b=2 gives "x?a=1&b=2".
        return query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
    }

    private static String encode(BasicNameValuePair... params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (BasicNameValuePair param : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // A null value encodes as empty, giving "id=". Names and values are form-encoded,
                // so "a b" becomes "a+b".
                query.append(urlEncode(param.getName())).append('=').append(urlEncode(param.getValue()));
            }
        }
        return query.toString();
    }

    private static String urlEncode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static Body body(String text) {
        // Encoded once when the Body is made; writeTo only writes the bytes.
        final byte[] data = utf8(text);
        return out -> out.write(data);
    }
}
