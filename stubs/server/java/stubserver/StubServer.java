// Stand-in for the app's backend servers (every *.example host the app names) and AMap's web service (restapi.amap.com); stubs/server/hosts points them here:
// http on 127.0.0.1:80, https on 127.0.0.1:443, state in memory loaded from stubs/server/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server per JVM answers plain HTTP and HTTPS through the same handler. start() puts a control
 * function in the system properties, and reset, token, state and failNext all go through it, each
 * holding the server's lock, as handle does around each use of the routes' state. handle
 * lowercases the path and drops trailing slashes, then answers by the first case that applies: a
 * queued failure (500 with "{}"), an uploaded file, a doc page, an order page, or a 48x48 PNG for
 * image paths. Otherwise the query and form or multipart fields go to Routes.answer, where null
 * gives a 404 JSON reply and a RuntimeException gives a 500 reply.
 */
public class StubServer implements HttpHandler {
    // the running server's control, kept in the system properties so every class loader of this JVM (Robolectric's too) finds it
    private static final String CONTROL = "stubserver.control";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private Routes routes;

    public static void main(String[] args) {
        start();
        System.out.println("stub server: http://127.0.0.1:80, https://127.0.0.1:443");
    }

    // starts the server once per JVM
    public static synchronized void start() {
        if (control() != null) {
            return;
        }
        try {
            final StubServer server = new StubServer();
            server.load();
            String pass = System.getProperty("stub.storepass", "changeit");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls/server.p12"));
            ks.load(in, pass.toCharArray());
            in.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass.toCharArray());
            // Conscrypt (there with Robolectric) does its TLS natively: the JDK's own TLS breaks once Robolectric makes Conscrypt the first provider
            Provider jsse;
            try {
                jsse = (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                jsse = Security.getProvider("SunJSSE");
            }
            SSLContext tls = SSLContext.getInstance("TLS", jsse);
            tls.init(kmf.getKeyManagers(), null, null);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            http.createContext("/", server);
            https.createContext("/", server);
            http.start();
            https.start();
            System.getProperties().put(CONTROL, new Function<String, String>() {
                @Override
                public String apply(String command) {
                    synchronized (server) {
                        if (command == null) {
                            server.load();
                            return null;
                        }
                        if (command.startsWith("?")) {
                            return server.routes.state(command.substring(1));
                        }
                        if (command.startsWith("!")) {
                            server.routes.failing.add(command.substring(1).toLowerCase(Locale.ROOT));
                            return null;
                        }
                        JsonObject c = server.routes.find("couriers", "tel", command);
                        return c == null ? null : server.routes.token(c);
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // starts the server if needed and reloads the seed: every test begins from the same state
    public static void reset() {
        start();
        control().apply(null);
    }

    // logs the courier with this phone number in, as the login route does; returns the token (null: no such courier)
    public static String token(String tel) {
        start();
        return control().apply(tel);
    }

    // for tests: what the stand-in keeps (Routes.state: "captcha", "sms:<phone>", or a part of the state such as "tracks")
    public static String state(String name) {
        start();
        return control().apply("?" + name);
    }

    // for tests: the next request to this path fails on the way (answered 500), as a dropped connection or a failing server fails it
    public static void failNext(String path) {
        start();
        control().apply("!" + path);
    }

    @SuppressWarnings("unchecked")
    private static Function<String, String> control() {
        return (Function<String, String>) System.getProperties().get(CONTROL);
    }

    private void load() {
        try {
            InputStreamReader r = new InputStreamReader(new FileInputStream(
                    System.getProperty("stub.seed", "stubs/server/seed.json")), StandardCharsets.UTF_8);
            routes = new Routes(JsonParser.parseReader(r).getAsJsonObject());
            r.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+$", "");
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        byte[] uploaded;
        boolean failed;
        synchronized (this) {
            uploaded = routes.files.get(path);
            if (!(x instanceof HttpsExchange)) {
                routes.cleartext.add(path);
            }
            failed = routes.failing.remove(path);
        }
        // the docs site's pages (docs.courier.example/home/doc/<name>): stubs/server/doc/<name>.html
        File doc = new File(new File(System.getProperty("stub.seed", "stubs/server/seed.json")).getParentFile(),
                "doc/" + path.replace("/home/doc/", "") + ".html");
        if (failed) {
            status = 500;
            body = "{}".getBytes(StandardCharsets.UTF_8);
        } else if (uploaded != null) {
            body = uploaded;
            type = "image/png";
        } else if (path.startsWith("/home/doc/") && doc.isFile()) {
            body = Files.readAllBytes(doc.toPath());
            type = "text/html; charset=utf-8";
        } else if (path.startsWith("/show_order/")) {
            String page;
            synchronized (this) {
                page = routes.orderPage(x.getRequestURI().getPath().substring("/show_order/".length()));
            }
            status = page == null ? 404 : 200;
            body = (page == null ? "<!DOCTYPE html>\n<html><body>没有这个订单</body></html>\n" : page).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (path.startsWith("/uploads/") || path.matches(".*\\.(png|jpe?g|gif)")) {
            // an image: a small PNG whose colour comes from the path
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 48 * 48; i++) {
                img.setRGB(i % 48, i / 48, path.hashCode() & 0xffffff);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            body = out.toByteArray();
            type = "image/png";
        } else {
            JsonObject r;
            try {
                Map<String, String> p = new HashMap<String, String>();
                params(x.getRequestURI().getRawQuery(), p);
                String contentType = x.getRequestHeaders().getFirst("Content-Type");
                byte[] raw = x.getRequestBody().readAllBytes();
                if (contentType != null && contentType.startsWith("multipart/")) {
                    // each part by its name; contents as ISO-8859-1 text, so a file's bytes come back unchanged
                    String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
                    for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                        int i = part.indexOf("\r\n\r\n");
                        Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                        if (i > 0 && m.find() && m.start() < i) {
                            p.put(m.group(1), part.substring(i + 4, part.length() - 2));
                        }
                    }
                } else {
                    params(new String(raw, StandardCharsets.UTF_8), p);
                }
                synchronized (this) {
                    r = routes.answer(path, p, x.getRequestHeaders().getFirst("token"));
                }
                if (r == null) {
                    status = 404;
                    r = Routes.reply(404, "接口不存在", null);
                }
            } catch (RuntimeException e) {
                r = Routes.reply(500, e.toString(), null);
            }
            body = GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    private static void params(String s, Map<String, String> p) throws IOException {
        if (s == null) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) {
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }
}
