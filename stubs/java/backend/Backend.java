// 替身：应用的后台（拿不到）。在本机 127.0.0.1:80（http）和 :443（https）上按 URL 路径回答应用的每个请求，
// 不管主机名；数据在内存里（Store），商品目录从 stubs/backend.json 读入。
// 主机名由 stubs/hosts（-Djdk.net.hosts.file）指到本机，https 的证书是构建生成的 target/stubs.p12。
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** 起服务的那个类加载器把操作入口放在系统属性里，别的类加载器（Robolectric 的沙箱）里的 Backend 经它读写同一份数据 */
    private static final String BRIDGE = "backend.Backend.bridge";
    private static final char[] PASSWORD = "beauty360".toCharArray();

    /** 每个 JVM 起一次；端口已被占用（别的类加载器已经起了）就直接返回 */
    public static synchronized void start() {
        if (System.getProperties().get(BRIDGE) != null) {
            return;
        }
        Store store = new Store();
        RuntimeException[] failure = new RuntimeException[1];
        // 在守护线程里起服务，服务的线程随之也是守护线程
        Thread starter = new Thread(() -> {
            HttpServer http = null;
            try {
                // 监听 stubs/hosts 给应用主机名的地址（本机）
                InetAddress address = InetAddress.getByName("api.example");
                http = HttpServer.create(new InetSocketAddress(address, 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                for (HttpServer server : new HttpServer[]{http, https}) {
                    server.createContext("/", exchange -> handle(store, exchange));
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "backend");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
                Function<String, String> bridge = store::admin;
                System.getProperties().put(BRIDGE, bridge);
            } catch (BindException e) {
                if (http != null) {
                    http.stop(0);
                }
            } catch (Exception e) {
                failure[0] = new IllegalStateException("backend stand-in did not start", e);
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** 测试用：整个数据（每张表一个数组）的副本，只读 */
    public static JsonObject store() {
        return JsonParser.parseString(admin("store")).getAsJsonObject();
    }

    /** 测试用：上次问过以来经明文 http 回答了的请求路径，空格分开 */
    public static String plainRequests() {
        return admin("plain");
    }

    /** 测试用：支付的替身报告这笔未付款订单已付款（应用一方没有办法这样做） */
    public static void markPaid(String orderNo) {
        String result = admin("paid\t" + orderNo);
        if (!result.isEmpty()) {
            throw new IllegalArgumentException(result);
        }
    }

    /** 测试用：下一个发到 path 的请求被拒绝：msg 非空时回答 code 1 和 msg，为空时回答 HTTP 404（应用当作网络错误） */
    public static void refuseNext(String path, String msg) {
        admin("refuse\t" + path + "\t" + msg);
    }

    /** 测试用：商家给这笔已付款的订单发了货（有了物流跟踪链接） */
    public static void markShipped(String orderNo) {
        String result = admin("shipped\t" + orderNo);
        if (!result.isEmpty()) {
            throw new IllegalArgumentException(result);
        }
    }

    /** 测试用：丢掉写进来的一切，回到 stubs/backend.json 的样子 */
    public static void reset() {
        admin("reset");
    }

    @SuppressWarnings("unchecked")
    private static String admin(String command) {
        start();
        Object bridge = System.getProperties().get(BRIDGE);
        if (bridge == null) {
            throw new IllegalStateException("ports 80/443 are taken by something else than the backend stand-in");
        }
        return ((Function<String, String>) bridge).apply(command);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream("target/stubs.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    /** 把查询串、表单、JSON 正文（去掉外层的 XxxRequestRecord）、multipart 的字段合成一个对象交给 Store */
    private static void handle(Store store, HttpExchange exchange) {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] file = store.file(path);
            if (file != null) {
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length);
                exchange.getResponseBody().write(file);
                return;
            }
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            JsonObject q = new JsonObject();
            form(exchange.getRequestURI().getRawQuery(), q);
            Object[] upload = new Object[2];
            if (type.startsWith("multipart/")) {
                // 分隔串区分大小写，从原样的 Content-Type 里取
                multipart(body, exchange.getRequestHeaders().getFirst("Content-Type"), q, upload);
            } else if (type.contains("x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), q);
            } else if (body.length > 0) {
                JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                if (json.size() == 1 && json.entrySet().iterator().next().getValue().isJsonObject()) {
                    json = json.entrySet().iterator().next().getValue().getAsJsonObject();
                }
                json.entrySet().forEach(e -> q.add(e.getKey(), e.getValue()));
            }
            JsonObject answer;
            int status = 200;
            try {
                answer = store.answer(path, q, (byte[]) upload[0], (String) upload[1]);
                if (answer == null) {
                    status = 404;
                    answer = Store.fail("no such path: " + path);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = Store.fail(String.valueOf(e));
            }
            if (status != 404 && !(exchange instanceof HttpsExchange)) {
                store.plain(path);
            }
            byte[] out = Store.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** a=1&b=2；同一个键出现两次（如 "?user_id=&user_id=5"）时取非空的那个 */
    private static void form(String text, JsonObject q) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("[&?]")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!value.isEmpty() || !q.has(key)) {
                q.addProperty(key, value);
            }
        }
    }

    /** multipart/form-data：文字字段放进 q，文件放进 upload[0]（内容）和 upload[1]（文件名） */
    private static void multipart(byte[] body, String type, JsonObject q, Object[] upload) {
        Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type);
        if (!boundary.find()) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fileName.find()) {
                upload[0] = data.getBytes(StandardCharsets.ISO_8859_1);
                upload[1] = fileName.group(1);
            } else if (name.find()) {
                q.addProperty(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
