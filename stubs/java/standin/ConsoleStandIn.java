package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the console REST API, a server that commands hubs and is not rebuilt here: a small
 * HTTP server on 127.0.0.1 with the five resources the app posts to. It keeps and prints what it
 * receives and answers errCode 0, or errCode 2 for a wrong hubId or authKey (3 for an unknown
 * command). It holds the log-upload commands given to it, which hubstatus announces
 * (hasCommand "Y") and hubcommand hands out, one at a time.
 */
public class ConsoleStandIn {

    private final String hubId;
    private final String authKey;
    private final HttpServer server;
    private final List<String> queuedCommands = Collections.synchronizedList(new ArrayList<>());
    private final List<String> handedOut = Collections.synchronizedList(new ArrayList<>());
    public final List<String> frames = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> statuses = Collections.synchronizedList(new ArrayList<>());
    public final List<byte[]> logFiles = Collections.synchronizedList(new ArrayList<>());
    public final List<String> commandStatuses = Collections.synchronizedList(new ArrayList<>());

    public ConsoleStandIn(String hubId, String authKey) throws IOException {
        this.hubId = hubId;
        this.authKey = authKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rest/1.0/resources/", this::handle);
        server.start();
    }

    /**
     * The address the app's "consoleUrl" setting points at.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/1.0/resources/";
    }

    public void queueLogUpload(String commandId) {
        queuedCommands.add(commandId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String resource = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
        byte[] body = readAll(exchange.getRequestBody());
        String out;
        try {
            JSONObject answer = new JSONObject();
            if (resource.equals("hublogfileupload")) {
                String commandId = exchange.getRequestHeaders().getFirst("commandId");
                byte[] file = multipartFile(body, exchange.getRequestHeaders().getFirst("Content-Type"));
                boolean known = handedOut.contains(commandId);
                if (known && file != null) logFiles.add(file);
                System.out.println("console: hublogfileupload command " + commandId + ", " + (file == null ? 0 : file.length) + " bytes");
                answer.put("errCode", known && file != null ? 0 : 3);
            } else {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONObject shown = new JSONObject(request.toString());
                shown.remove("authKey");
                System.out.println("console: " + resource + " " + shown);
                if (!hubId.equalsIgnoreCase(request.optString("hubId")) || !authKey.equalsIgnoreCase(request.optString("authKey"))) {
                    answer.put("errCode", 2);
                } else {
                    answer.put("errCode", 0);
                    take(resource, request, answer);
                }
            }
            out = answer.toString();
        } catch (Exception e) {
            out = "{\"errCode\":1}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void take(String resource, JSONObject request, JSONObject answer) throws Exception {
        switch (resource) {
            case "measurementbatch":
                JSONArray received = request.getJSONArray("frames");
                for (int i = 0; i < received.length(); i++) frames.add(received.getString(i));
                break;
            case "hubstatus":
                statuses.add(request);
                answer.put("hasCommand", queuedCommands.isEmpty() ? "N" : "Y");
                break;
            case "hubcommand":
                if (queuedCommands.isEmpty()) {
                    answer.put("errCode", 3);
                } else {
                    String commandId = queuedCommands.remove(0);
                    handedOut.add(commandId);
                    answer.put("commandId", commandId);
                    answer.put("code", "LOGUPLOAD");
                    answer.put("hasNext", queuedCommands.isEmpty() ? "N" : "Y");
                }
                break;
            case "hubcommandstatus":
                if (!handedOut.contains(request.optString("commandId"))) answer.put("errCode", 3);
                else commandStatuses.add(request.getString("commandId") + " " + request.getString("status"));
                break;
            default:
                answer.put("errCode", 3);
        }
    }

    /**
     * The content of the multipart part named "file".
     */
    private static byte[] multipartFile(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        byte[] boundary = ("--" + contentType.replaceFirst(".*boundary=", "").replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(mark))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("name=\"file\"")) continue;
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
