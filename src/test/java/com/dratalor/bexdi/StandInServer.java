package com.dratalor.bexdi;

import android.content.Context;

import com.lanvitro.core.util.KMPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs stubs/server/repository.py on a free port of this machine for one test, and points the
 * app at it through the server and port preferences the register-server screen saves.
 */
public class StandInServer implements AutoCloseable {
    /** The seed user of stubs/server/seed.json. */
    public static final String EMAIL = "ana@bexdi.test";
    public static final String PASSWORD = "bexdi2026";

    private final Process process;
    private final List<String> output = new ArrayList<>();
    public final int port;

    public StandInServer() throws IOException {
        process = new ProcessBuilder("python3", "stubs/server/repository.py", "--port", "0").redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        Matcher started = Pattern.compile("port (\\d+)").matcher(reader.readLine());
        if (!started.find()) throw new IOException("the stand-in server did not start");
        port = Integer.parseInt(started.group(1));
        Thread pump = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    synchronized (output) {
                        output.add(line);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        pump.setDaemon(true);
        pump.start();
    }

    /** Saves this server as the registered one, as DratalorRegisterServer does. */
    public StandInServer register(Context aContext) {
        KMPreferences.saveBooleanPreference(aContext, "com.dratalor.bexdi.server.register", true);
        KMPreferences.saveStringPreference(aContext, "com.dratalor.bexdi.server.txt.register", "127.0.0.1");
        KMPreferences.saveStringPreference(aContext, "com.dratalor.bexdi.port.txt.register", String.valueOf(port));
        return this;
    }

    /** Calls the server as the logged-in app does, with the saved token, and returns the reply's payload. */
    public Object call(Context aContext, String aMethod, org.json.JSONObject aParams) throws Exception {
        aParams.put("token", KMPreferences.getStringPreference(aContext, "com.dratalor.bexdi.token.key", ""));
        org.json.JSONObject params = new org.json.JSONObject().put("0", aParams.toString());
        return com.dratalor.bexdi.rpc.JSONRPCClient.create(com.dratalor.bexdi.util.DratalorKeys.getUrl(aContext),
                com.dratalor.bexdi.rpc.JSONRPCParams.Versions.VERSION_2).callJSONObject(aMethod, params).get("result");
    }

    /** The last reset code the server "mailed" to the address. */
    public String mailedCode(String aEmail) {
        String found = null;
        synchronized (output) {
            for (String line : output) {
                Matcher mail = Pattern.compile("MAIL " + Pattern.quote(aEmail) + ": .* (\\d{6})$").matcher(line);
                if (mail.find()) found = mail.group(1);
            }
        }
        return found;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
