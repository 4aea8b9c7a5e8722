/*
 * Replacement for the app's server, which can't be had here. It serves the five URLs of
 * utilities.Consts by their paths, in the forms InternetManager sends, and takes proxy-form
 * request lines, so the app reaches it through http.proxyHost/http.proxyPort.
 * A check answers from the registered numbers it was started with; messages, uploads, closed
 * conversations and Contact us posts are kept, per phone number (per e-mail for Contact us).
 * Start: java -cp target/test-classes server.AppServer PORT [REGISTERED_NUMBER...]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    static final int ERROR_WHATSAPP = -1, NO_WHATSAPP = 0, HAS_WHATSAPP = 1;
    private static final Pattern PHONE = Pattern.compile("\"contactPhoneNumber\":\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer http;
    private final Set<String> registered;
    private final Map<String, List<Map<String, String>>> kept = new LinkedHashMap<>();

    public AppServer(int port, Collection<String> registered) throws IOException {
        this.registered = new HashSet<>(registered);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/verif/receiver_test.php", exchange("check"));
        http.createContext("/verif/send_msg.php", exchange("send_msg"));
        http.createContext("/verif/send_file.php", exchange("send_file"));
        http.createContext("/verif/close_bridge.php", exchange("close_bridge"));
        http.createContext("/iphone_datas/supportVoyance.php", exchange("contact_us"));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** What was kept for a phone number (an e-mail for Contact us), oldest first. */
    public synchronized List<Map<String, String>> kept(String key) {
        return new ArrayList<>(kept.getOrDefault(key, List.of()));
    }

    private HttpHandler exchange(String call) {
        return exchange -> {
            String answer;
            int status = 200;
            try {
                Map<String, String> fields = fields(exchange);
                fields.put("call", call);
                answer = call.equals("check") ? check(fields.get("contacts")) : keep(fields);
            } catch (RuntimeException e) {
                status = 400;
                answer = "Bad request: " + e.getMessage();
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
    }

    /** Answers each contact's number: registered, not registered, or not all digits. */
    private String check(String contacts) {
        StringBuilder answer = new StringBuilder("{\"contacts\":[");
        Matcher phone = PHONE.matcher(contacts);
        for (int i = 0; phone.find(); i++) {
            String number = phone.group(1);
            int result = !number.matches("[0-9]+") ? ERROR_WHATSAPP
                    : registered.contains(number) ? HAS_WHATSAPP : NO_WHATSAPP;
            answer.append(i == 0 ? "" : ",").append("{\"contactPhoneNumber\":\"").append(number)
                    .append("\",\"answer\":").append(result).append('}');
        }
        return answer.append("]}").toString();
    }

    private String keep(Map<String, String> fields) {
        String key = fields.containsKey("contactPhoneNumber") ? fields.get("contactPhoneNumber")
                : fields.get("contactEmail");
        if (key == null) {
            throw new IllegalArgumentException("no contactPhoneNumber or contactEmail");
        }
        int count;
        synchronized (this) {
            List<Map<String, String>> list = kept.computeIfAbsent(key, k -> new ArrayList<>());
            list.add(fields);
            count = list.size();
        }
        System.out.println("kept for " + key + ": " + fields);
        return fields.get("call").equals("contact_us")
                ? "Thank you " + fields.get("contactName") + ", we received your message."
                : "OK " + count;
    }

    /** The form fields, or the multipart parts, a file part as its name and its size. */
    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile(" name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
                if (split < 0 || !name.find()) {
                    continue;
                }
                String content = part.substring(split + 4, part.length() - 2);
                if (name.group(3) != null) {
                    fields.put(name.group(1), name.group(3));
                    fields.put(name.group(1) + "Size", String.valueOf(content.length()));
                } else {
                    fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(Integer.parseInt(args[0]),
                Arrays.asList(args).subList(1, args.length));
        System.out.println("App server replacement on 127.0.0.1:" + server.port()
                + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }
}
