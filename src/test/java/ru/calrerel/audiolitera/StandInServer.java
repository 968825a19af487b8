package ru.calrerel.audiolitera;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Test helper: runs stubs/server on the port of the app's server_url setting.
 */
public class StandInServer {
    public static final String URL = "http://127.0.0.1:8089/";
    private static Process process;

    public static void start() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/Server.java", "8089")
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in-server.log")).start();
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                if (request("GET", "api/genres") == 200) return;
            } catch (Exception e) {
                // Connection errors are retried every 200 ms, and only one thrown after the 60 s
                // deadline ends start.
                if (System.currentTimeMillis() > end) throw e;
            }
            Thread.sleep(200);
        }
    }

    public static void stop() {
        process.destroy();
    }

    public static int request(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }
}
