// 代替 App 的后台 https://api-host.example（登录、小游戏目录、日志）和穿山甲配置接口的本机替身：
// 127.0.0.1 上的小 HTTP 服务，回答取自数据目录（默认 stubs/standin/data，系统属性 standin.data）：
// settings.json 按用户 id 给出登录数据，catalogue.json 是游戏目录，files/ 下每个游戏文件夹在启动时打成 zip、
// 并生成图标，由本服务提供下载；数据里的 {host} 换成本服务的地址。收到的日志留在内存里供查看。
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {

    private final HttpServer server;
    private final File dataDir;
    private final String host;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<String>> logs = new HashMap<>();

    private BackendServer(HttpServer server, File dataDir) throws IOException {
        this.server = server;
        this.dataDir = dataDir;
        this.host = "http://127.0.0.1:" + server.getAddress().getPort();
        File[] entries = new File(dataDir, "files").listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (entry.isDirectory()) {
                    files.put(entry.getName() + ".zip", zip(entry));
                    files.put(entry.getName() + ".png", icon(entry.getName()));
                } else {
                    files.put(entry.getName(), Files.readAllBytes(entry.toPath()));
                }
            }
        }
    }

    public static BackendServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            final BackendServer backend = new BackendServer(server,
                    new File(System.getProperty("standin.data", "stubs/standin/data")));
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    backend.handle(exchange);
                }
            });
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // 某个 act 收到的请求内容，按到达顺序
    public synchronized List<String> logs(String act) {
        List<String> list = logs.get(act);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String range = exchange.getRequestHeaders().getFirst("Range");
        byte[] answer;
        if (path.startsWith("/api/ad/union/sdk/settings/")) {
            answer = "{}".getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/")) {
            answer = files.get(path.substring("/files/".length()));
        } else if (path.equals("/api.php") || path.equals("/erge_api.php")) {
            String query = exchange.getRequestURI().getQuery();
            String act = query != null && query.startsWith("act=") ? query.substring(4) : "";
            synchronized (this) {
                if (!logs.containsKey(act)) {
                    logs.put(act, new ArrayList<String>());
                }
                logs.get(act).add(body);
            }
            answer = answer(act, body);
        } else {
            answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if (path.startsWith("/files/") && range != null && range.matches("bytes=\\d+-\\d*")) {
            // 文件按 Range 分段回答（206 + Content-Range），和一般的静态文件服务器一样
            String[] r = range.substring(6).split("-", -1);
            int from = Integer.parseInt(r[0]);
            int to = r[1].isEmpty() ? answer.length - 1 : Math.min(Integer.parseInt(r[1]), answer.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + answer.length);
            answer = Arrays.copyOfRange(answer, from, to + 1);
            exchange.sendResponseHeaders(206, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
        }
        exchange.close();
    }

    private byte[] answer(String act, String body) throws IOException {
        String json;
        if ("yykj_login_android".equals(act)) {
            // 按请求里的 userid 取登录数据，没有单独配置的用 default
            JSONObject settings = JSON.parseObject(readData("settings.json"));
            String userid = JSON.parseObject(body).getString("userid");
            json = JSON.toJSONString(settings.containsKey(userid) ? settings.get(userid) : settings.get("default"));
        } else if ("get_all_yy_games".equals(act)) {
            json = readData("catalogue.json");
        } else if ("add_log".equals(act) || "add_userkey_log".equals(act)) {
            json = "{\"errcode\":0}";
        } else {
            return null;
        }
        return json.getBytes(StandardCharsets.UTF_8);
    }

    private String readData(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return text.replace("{host}", host);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // 把游戏文件夹里的文件打成 zip（文件在 zip 根目录）
    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        File[] list = dir.listFiles();
        for (File file : list) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    // 游戏图标：按名字取一种颜色的方块
    private static byte[] icon(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
