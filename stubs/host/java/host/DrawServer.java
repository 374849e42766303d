// Stand-in for the app's draw server (serve.php, registrar.php, chart), answering from the sample data under host/.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class DrawServer {
    public static final String PROPERTY = "marksix.server";
    private static final String[] TABLES = {"area", "district", "branch", "basicdata", "sentence", "draw"};
    private static final ZoneId ZONE = ZoneId.of("Asia/Hong_Kong");
    private static final int STOP_SELLING_TIME = 21 * 60 + 15;

    private final Map<String, List<JSONObject>> mTables = new LinkedHashMap<>();
    private final List<Map<String, String>> mRegistrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private JSONArray mConf;
    private HttpServer mServer;

    /** Loads the data, dates the draws back from today, listens on a free loopback port and sets {@link #PROPERTY}. */
    public synchronized String start() throws IOException {
        try {
            for (String table : TABLES) {
                mTables.put(table, table.equals("draw") ? draws(new JSONObject(load(table))) : rows(new JSONArray(load(table))));
            }
            mConf = new JSONArray(load("conf"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/lottery/", this::handle);
        mServer.start();
        String baseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        System.setProperty(PROPERTY, baseUrl);
        return baseUrl;
    }

    public synchronized void stop() {
        if (mServer != null) mServer.stop(0);
        mServer = null;
    }

    /** Query parameters of each registrar.php request received, oldest first. */
    public List<Map<String, String>> getRegistrations() {
        synchronized (mRegistrations) {
            return new ArrayList<>(mRegistrations);
        }
    }

    /** Sets one field of a row (e.g. "draw", 131, "rx", "{1}{2}{3}{4}{5}{6}"); its md5 and the table version follow. */
    public synchronized void change(String table, int id, String key, Object value) {
        try {
            find(table, id).put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A row as the server sends it (with g1/g2, rxu/rxl and m computed). */
    public synchronized JSONObject row(String table, int id) {
        try {
            return out(table, find(table, id));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JSONObject find(String table, int id) {
        for (JSONObject row : mTables.get(table)) {
            if (row.optInt("i") == id) return row;
        }
        throw new IllegalArgumentException(table + " has no row " + id);
    }

    private static String load(String name) throws IOException {
        InputStream in = DrawServer.class.getResourceAsStream(name + ".json");
        if (in == null) throw new IOException("missing host/" + name + ".json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static List<JSONObject> rows(JSONArray array) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) rows.add(array.getJSONObject(i));
        return rows;
    }

    // The file holds results in order, the last one being the next draw (no result). The latest result is dated
    // today and the ones before it every 3 days back; the next draw is 2 days ahead.
    private static List<JSONObject> draws(JSONObject data) throws JSONException {
        JSONArray keys = data.getJSONArray("k");
        JSONObject snowball = data.getJSONObject("snowball");
        JSONArray rows = data.getJSONArray("d");
        LocalDate today = LocalDate.now(ZONE);
        long now = System.currentTimeMillis() / 1000;
        int count = rows.length();
        List<JSONObject> draws = new ArrayList<>();
        int drawNo = 0;
        for (int i = 0; i < count; i++) {
            JSONObject in = new JSONObject();
            for (int k = 0; k < keys.length(); k++) in.put(keys.getString(k), rows.getJSONArray(i).get(k));
            boolean next = i == count - 1;
            LocalDate date = next ? today.plusDays(2) : today.minusDays(3L * (count - 2 - i));
            if (next) {
                drawNo = date.getYear() == today.getYear() ? drawNo + 1 : 1;
            } else {
                LocalDate jan1 = date.withDayOfYear(1);
                long first = jan1.toEpochDay() + Math.floorMod(today.toEpochDay() - jan1.toEpochDay(), 3);
                drawNo = (int) ((date.toEpochDay() - first) / 3) + 1;
            }
            boolean isSnowball = in.getInt("snowball") == 1;
            StringBuilder six = new StringBuilder();
            for (int n = 1; n <= 6 && in.getInt("n" + n) > 0; n++) six.append('{').append(in.getInt("n" + n)).append('}');

            JSONObject draw = new JSONObject();
            draw.put("i", i + 1);
            draw.put("da", String.format("%02d/%03d", date.getYear() % 100, drawNo));
            draw.put("dn", drawNo);
            draw.put("dy", date.getYear() % 100);
            draw.put("dm", date.getMonthValue());
            draw.put("dd", date.getDayOfMonth());
            draw.put("dw", date.getDayOfWeek().getValue() % 7);
            draw.put("dda", date.getYear() * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth());
            for (String key : new String[] {"sa", "sz", "se", "sc"}) draw.put(key, isSnowball ? snowball.getString(key) : "");
            draw.put("dst", STOP_SELLING_TIME);
            draw.put("dep", in.getInt("dep"));
            draw.put("t", next ? now : Math.min(now, date.atTime(22, 30).atZone(ZONE).toEpochSecond()));
            draw.put("rx", six.toString());
            draw.put("rs", in.getInt("rs"));
            for (int p = 1; p <= 7; p++) draw.put("p" + p, in.getInt("p" + p));
            for (int w = 1; w <= 3; w++) draw.put("w" + w, in.getString("w" + w));
            draws.add(draw);
        }
        return draws;
    }

    private static JSONObject out(String table, JSONObject row) throws JSONException {
        JSONObject out = new JSONObject(row.toString());
        if (table.equals("branch")) {
            String[] latlng = row.getString("l").replace(" ", "").split(",");
            out.put("g1", (int) Math.floor(Double.parseDouble(latlng[0]) * 3600));
            out.put("g2", (int) Math.floor(Double.parseDouble(latlng[1]) * 3600));
        } else if (table.equals("draw")) {
            int upper = 0;
            int lower = 0;
            for (String number : row.getString("rx").replace("{", "").split("\\}")) {
                if (number.isEmpty()) continue;
                int n = Integer.parseInt(number);
                if (n <= 31) lower |= 1 << (n - 1);
                else upper |= 1 << (n - 32);
            }
            out.put("rxu", upper);
            out.put("rxl", lower);
            out.put("m", md5(out.toString()));
        }
        return out;
    }

    private JSONArray page(String table, int from, int limit) throws JSONException {
        List<JSONObject> rows = mTables.get(table);
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, from); i < rows.size() && page.length() < limit; i++) page.put(out(table, rows.get(i)));
        return page;
    }

    private String version(String table) throws JSONException {
        return md5(page(table, 0, Integer.MAX_VALUE).toString());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // The app reads "adkeya" back with . -> -, : -> /, X -> A, Q -> P, L -> 6, I -> 1, Z -> 0, S -> 7, then lower case.
    private static String encodeAdKey(String value) {
        String from = "-/ap6107";
        String to = ".:XQLIZS";
        StringBuilder encoded = new StringBuilder();
        for (char c : value.toCharArray()) {
            int k = from.indexOf(c);
            encoded.append(k >= 0 ? to.charAt(k) : Character.toUpperCase(c));
        }
        return encoded.toString();
    }

    private synchronized String serve(Map<String, String> query) throws JSONException {
        if (query.containsKey("reqconf")) {
            JSONArray conf = new JSONArray();
            for (int i = 0; i < mConf.length(); i++) {
                JSONObject field = new JSONObject(mConf.getJSONObject(i).toString());
                if (field.getString("k").equals("adkeya")) field.put("v", encodeAdKey(field.getString("v")));
                conf.put(field);
            }
            return conf.toString();
        }
        String sync = query.get("sync");
        if (sync == null) return null;
        if (sync.isEmpty()) {
            JSONArray versions = new JSONArray();
            for (String table : TABLES) versions.put(new JSONObject().put("k", table).put("v", version(table)));
            return versions.toString();
        }
        if (!mTables.containsKey(sync)) return null;
        JSONObject reply = new JSONObject().put("v", version(sync));
        if (sync.equals("draw")) {
            int from = query.containsKey("from") ? Integer.parseInt(query.get("from")) : 0;
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
            reply.put("D", mTables.get(sync).size());
            reply.put("d", page(sync, from, limit));
        } else {
            reply.put("d", page(sync, 0, Integer.MAX_VALUE));
        }
        return reply.toString();
    }

    // A bar per number: how often it came out (six and special) over the draws with a result.
    private synchronized byte[] chart() throws IOException, JSONException {
        int[] count = new int[50];
        int max = 1;
        for (JSONObject draw : mTables.get("draw")) {
            for (String number : (draw.getString("rx") + "{" + draw.getInt("rs") + "}").replace("{", "").split("\\}")) {
                int n = number.isEmpty() ? 0 : Integer.parseInt(number);
                if (n > 0 && n < count.length) max = Math.max(max, ++count[n]);
            }
        }
        BufferedImage image = new BufferedImage(10 + 49 * 12, 220, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        Color[] colors = {new Color(0xd32f2f), new Color(0x1976d2), new Color(0x388e3c)};
        for (int n = 1; n <= 49; n++) {
            int height = count[n] * 200 / max;
            g.setColor(colors[n % 3]);
            g.fillRect(n * 12 - 2, 210 - height, 10, height);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = new LinkedHashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/lottery/connectors/serve.php")) {
                String reply = serve(query);
                if (reply == null) send(exchange, 400, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/lottery/connectors/registrar.php") && query.containsKey("register")) {
                mRegistrations.add(query);
                send(exchange, 200, "application/json; charset=utf-8",
                        new JSONObject().put("registered", mRegistrations.size()).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/lottery/chart")) {
                send(exchange, 200, "image/png", chart());
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
