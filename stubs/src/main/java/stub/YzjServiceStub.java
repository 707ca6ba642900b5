package stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.util.JSONUtils;

/**
 * Stands in for the outside yzj service, on 127.0.0.1. It knows one eid and its key, issues access
 * tokens, and stores persons by openId. Every answer is JSON with success, errorCode, error and
 * data. Requests are handled one at a time on the server's own thread.
 */
public class YzjServiceStub {
    private static final String TOKEN_API = "/gateway/oauth2/token/getAccessToken";
    private static final String TOKEN_QUERY = "accessToken=";
    private final String eid;
    private final String key;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, Object> persons = new LinkedHashMap<>();
    private final HttpServer server;

    /**
     * Port 0 picks a free one. The key is Base64 AES text, as EncryptUtils reads it.
     */
    public YzjServiceStub(int port, String eid, String key) throws IOException {
        this.eid = eid;
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Arguments: port, eid, key.
     */
    public static void main(String[] args) throws IOException {
        YzjServiceStub stub = new YzjServiceStub(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("yzj service stand-in on http://127.0.0.1:" + stub.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String form;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))) {
            form = reader.lines().collect(Collectors.joining());
        }
        Map<String, String> fields = new HashMap<>();
        for (String field : form.split("&")) {
            String[] pair = field.split("=", 2);
            fields.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
        }
        byte[] answer = JSONUtils.toString(answer(exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getQuery(), fields)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Map<String, Object> answer(String path, String query, Map<String, String> fields) throws IOException {
        if (TOKEN_API.equals(path)) {
            if (!eid.equals(fields.get("eid"))) {
                return result(103, "invalid eid", null);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("accessToken", token);
            // Tokens issued here stay valid until the stub stops and never lapse, whereas the
            // service's own access tokens expire after the expireIn seconds it reports.
            data.put("expireIn", 7200);
            return result(0, null, data);
        }
        Map<?, ?> request;
        if (query != null && query.startsWith(TOKEN_QUERY)) {
            if (!tokens.contains(query.substring(TOKEN_QUERY.length()))) {
                return result(401, "invalid accessToken", null);
            }
            request = JSONUtils.cast(fields.get("data"), Map.class);
        } else {
            if (!eid.equals(fields.get("eid"))) {
                return result(103, "invalid eid", null);
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"));
                byte[] json = cipher.doFinal(Base64.getDecoder().decode(fields.get("data")));
                request = JSONUtils.cast(new String(json, StandardCharsets.UTF_8), Map.class);
            } catch (Exception e) {
                return result(104, "cannot decrypt data", null);
            }
        }
        if (path.toLowerCase(Locale.ENGLISH).endsWith("getall")) {
            return result(0, null, new ArrayList<>(persons.values()));
        }
        Object sent = request.get("persons");
        if (!(sent instanceof List)) {
            return result(0, null, "");
        }
        for (Object person : (List<?>) sent) {
            persons.put(String.valueOf(((Map<?, ?>) person).get("openId")), person);
        }
        return result(0, null, sent);
    }

    private static Map<String, Object> result(int errorCode, String error, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", errorCode == 0);
        result.put("errorCode", errorCode);
        result.put("error", error);
        result.put("data", data);
        return result;
    }
}
