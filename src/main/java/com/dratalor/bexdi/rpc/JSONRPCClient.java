/*
 * Builds a JSON-RPC request, sends it in one blocking HTTP POST and turns the reply into a Java
 * value or a JSONRPCException. The public calls share the private call, which numbers each request
 * from a counter shared by every instance and applies the current timeouts; callJSONObject and
 * callBoolean then coerce its result.
 */
package com.dratalor.bexdi.rpc;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON-RPC client over HttpURLConnection: each call POSTs {"jsonrpc", "method", "params", "id"}
 * to the url and reads the reply's "result" member.
 */
public class JSONRPCClient {
    /**
     * Shared by all clients; nextId is synchronized so concurrent calls get distinct ids, the
     * first being 1.
     */
    private static int _lastId = 0;

    private final String _url;
    private final JSONRPCParams.Versions _version;
    /**
     * Both timeouts are in milliseconds and are read on each call, so a setter affects the next
     * request.
     */
    private int _connectionTimeout = 15000;
    private int _soTimeout = 15000;

    private JSONRPCClient(String aUrl, JSONRPCParams.Versions aVersion) {
        _url = aUrl;
        _version = aVersion;
    }

    public static JSONRPCClient create(String aUrl, JSONRPCParams.Versions aVersion) {
        return new JSONRPCClient(aUrl, aVersion);
    }

    public void setConnectionTimeout(int aTimeout) {
        _connectionTimeout = aTimeout;
    }

    public void setSoTimeout(int aTimeout) {
        _soTimeout = aTimeout;
    }

    /**
     * The reply's result as an object; a result sent as JSON text is parsed.
     */
    public JSONObject callJSONObject(String aMethod, JSONObject aParams) throws JSONRPCException {
        Object result = call(aMethod, aParams);
        try {
            // A JSONArray result fails this parse and becomes a JSONRPCException.
            return result instanceof JSONObject ? (JSONObject) result : new JSONObject(result.toString());
        } catch (JSONException e) {
            throw new JSONRPCException("Invalid result: " + result, e);
        }
    }

    public boolean callBoolean(String aMethod, JSONObject aParams) throws JSONRPCException {
        Object result = call(aMethod, aParams);
        if (result instanceof Boolean) return (Boolean) result;
        // Text answers are accepted in any case, so "TRUE" gives true; a number such as 1 is
        // refused.
        if ("true".equalsIgnoreCase(result.toString()) || "false".equalsIgnoreCase(result.toString()))
            return Boolean.parseBoolean(result.toString());
        throw new JSONRPCException("Not a boolean result: " + result);
    }

    private synchronized static int nextId() {
        return ++_lastId;
    }

    private Object call(String aMethod, JSONObject aParams) throws JSONRPCException {
        HttpURLConnection connection = null;
        try {
            JSONObject request = new JSONObject();
            if (_version == JSONRPCParams.Versions.VERSION_2) request.put("jsonrpc", "2.0");
            request.put("method", aMethod);
            request.put("params", aParams);
            request.put("id", nextId());

            connection = (HttpURLConnection) new URL(_url).openConnection();
            connection.setConnectTimeout(_connectionTimeout);
            connection.setReadTimeout(_soTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            // Error statuses read the error stream, so a JSON error body from the server is still
            // parsed; with no body only the status is reported.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) throw new JSONRPCException("HTTP " + status);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) body.write(buffer, 0, read);
            in.close();

            JSONObject response = new JSONObject(body.toString("UTF-8"));
            if (response.has("error") && !response.isNull("error")) {
                Object error = response.get("error");
                // For {"error":{"code":-32601,"message":"Method not found"}} the exception message
                // is "Method not found"; an error object without a message uses its whole text.
                throw new JSONRPCException(error instanceof JSONObject ? ((JSONObject) error).optString("message", error.toString()) : error.toString());
            }
            // A null result counts as missing, so callers never receive JSONObject.NULL.
            if (!response.has("result") || response.isNull("result")) throw new JSONRPCException("No result in reply");
            return response.get("result");
        } catch (IOException | JSONException e) {
            // Only I/O and parse failures are wrapped here; a JSONRPCException thrown above passes
            // straight through.
            throw new JSONRPCException(e.toString(), e);
        } finally {
            // Runs on every path, so the connection is released after errors too.
            if (connection != null) connection.disconnect();
        }
    }
}
