// Stand-in for the app's backend servers (sticker store, background store, backend, vendor purchase checks):
// a small HTTP server on this machine. The store lists are built from the pack folders of its data folder
// (<data>/<store_type>/<key_id>/ with a pack.json of title, price_type, price, is_pro); each pack's zip_url
// serves that folder zipped. users/register numbers the users it registers; purchases and subscriptions
// are always refused. Start: java -cp target/classes server.StandInServer <port> [data folder]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    private final HttpServer server;
    private final File data;
    private final Map<String, Integer> users = new LinkedHashMap<>();

    public StandInServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 1 ? args[1] : "stubs/server-data");
        new StandInServer(Integer.parseInt(args[0]), data).start();
        System.out.println("Stand-in server on http://127.0.0.1:" + args[0] + " with " + data);
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The push tokens registered so far, in the order of their user numbers. */
    public synchronized List<String> getRegisteredTokens() {
        return new ArrayList<>(users.keySet());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] parts = path.substring(1).split("/");
        try {
            if (path.equals("/users/register")) {
                send(exchange, 200, "{\"code\":200,\"data\":{\"user_id\":" + register(form(body).get("push_token")) + "}}");
            } else if (path.equals("/purchases/check.json")) {
                StringBuilder orders = new StringBuilder();
                Matcher order = Pattern.compile("\\{[^{}]*\\}").matcher(body.substring(body.indexOf('[') + 1));
                while (order.find()) {
                    orders.append(orders.length() > 0 ? "," : "").append("{")
                            .append(field("order_id", value(order.group(), "order_id"))).append(",")
                            .append(field("store_type", value(order.group(), "store_type"))).append(",")
                            .append(field("key_id", value(order.group(), "key_id")))
                            .append(",\"status\":false,\"ask_again\":true}");
                }
                send(exchange, 200, "{\"status\":200,\"orders\":[" + orders + "]}");
            } else if (path.equals("/subscribes/check.json")) {
                send(exchange, 200, "{\"status\":200,\"order_status\":{\"status\":false}}");
            } else if (path.equals("/home.json")) {
                send(exchange, 200, home(base));
            } else if (parts.length == 1 && path.endsWith(".json")) {
                send(exchange, 200, list(base, path.substring(1, path.length() - 5)));
            } else if (parts.length == 3 && parts[0].equals("zip")) {
                send(exchange, zip(pack(parts[1], parts[2].replace(".zip", ""))));
            } else if (parts.length == 4 && parts[0].equals("files")) {
                send(exchange, Files.readAllBytes(new File(pack(parts[1], parts[2]), parts[3]).toPath()));
            } else {
                send(exchange, 404, "{}");
            }
        } catch (IOException | RuntimeException e) {
            send(exchange, 404, "{}");
        }
    }

    private synchronized int register(String token) {
        if (!users.containsKey(token)) {
            users.put(token, users.size() + 1);
        }
        return users.get(token);
    }

    private String list(String base, String type) throws IOException {
        StringBuilder out = new StringBuilder();
        int id = 1;
        for (File pack : packs(type)) {
            String meta = new String(Files.readAllBytes(new File(pack, "pack.json").toPath()), StandardCharsets.UTF_8);
            String url = base + "/files/" + type + "/" + pack.getName() + "/";
            StringBuilder previews = new StringBuilder();
            for (String file : images(pack)) {
                previews.append(previews.length() > 0 ? "," : "").append(quote(url + file));
            }
            out.append(out.length() > 0 ? "," : "").append("{\"id\":\"").append(id++).append("\",")
                    .append(field("key_id", pack.getName())).append(",")
                    .append(field("title", value(meta, "title"))).append(",")
                    .append(field("price_type", value(meta, "price_type"))).append(",")
                    .append(field("price", value(meta, "price"))).append(",")
                    .append("\"is_pro\":").append(meta.matches("(?s).*\"is_pro\"\\s*:\\s*true.*")).append(",")
                    .append("\"is_my_stuff\":false,\"is_package\":1,\"type\":").append(quote(type)).append(",")
                    .append(field("thumb_url", url + images(pack).get(0))).append(",")
                    .append(field("icon_url", url + images(pack).get(0))).append(",")
                    .append(field("zip_url", base + "/zip/" + type + "/" + pack.getName() + ".zip")).append(",")
                    .append("\"preview_files\":[").append(previews).append("]}");
        }
        return "[" + out + "]";
    }

    /** One home section per pack: title, key_id, thumb_url, type and preview_files, as a store list gives them. */
    private String home(String base) throws IOException {
        StringBuilder out = new StringBuilder();
        File[] types = data.listFiles(File::isDirectory);
        Arrays.sort(types);
        for (File type : types) {
            String list = list(base, type.getName());
            if (list.length() > 2) {
                out.append(out.length() > 0 ? "," : "").append(list, 1, list.length() - 1);
            }
        }
        return "[" + out + "]";
    }

    private List<File> packs(String type) {
        File[] packs = new File(data, type).listFiles(pack -> new File(pack, "pack.json").exists());
        List<File> sorted = new ArrayList<>(Arrays.asList(packs == null ? new File[0] : packs));
        sorted.sort(null);
        return sorted;
    }

    private File pack(String type, String keyId) {
        File pack = new File(new File(data, type), keyId);
        if (!packs(type).contains(pack)) {
            throw new IllegalArgumentException(keyId);
        }
        return pack;
    }

    private static List<String> images(File pack) {
        String[] names = pack.list((dir, name) -> name.matches(".*\\.(png|jpg|gif)"));
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static byte[] zip(File pack) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : pack.listFiles(file -> file.isFile() && !file.getName().equals("pack.json"))) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static String value(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String field(String name, String value) {
        return quote(name) + ":" + quote(value);
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
