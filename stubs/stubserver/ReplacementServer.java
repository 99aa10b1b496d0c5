/* Replacement server for the three hosts the app reaches and that can't be had here: the backend
 * (showListingAPI and ticketExchangeAPI under /_ah/api/), the story downloads (/dl/edgedl/spotlight/)
 * and the device-filter document (/dl/spotlight/filter/<versionCode>). A JDK HttpServer on loopback.
 *   - showListingAPI: answers computed from listing.json beside this file: the shows, their asset
 *     URLs on this server with the sizes of what it serves, the listing's hash and the next day to ask.
 *   - ticketExchangeAPI: billing is not rebuilt, so it answers unpaid: no tickets, no gifts; only a
 *     show that the listing prices at 0 can be redeemed, and the redeemed shows are the ones owned
 *     (for everyone: there is no sign-in service to tell users apart).
 *   - downloads: files/ mirrors the download paths; a ".zip" is built from the directory of the same
 *     name. Range requests are answered 206 (416 past the end).
 *   - device-filter.csv for any version code.
 * The setting "spotlight.server" (a Java system property holding this server's URL) points the app
 * at it. Run alone: see README.md ("Replacement server"). */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ReplacementServer {
    /** The setting that points the app at a server: its URL, such as http://127.0.0.1:8080. */
    public static final String SETTING = "spotlight.server";
    /** Where the listing, the filter document and the files are, from the project's root. */
    public static final String DATA_DIR = "stubs/stubserver";

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final long ZIP_ENTRY_TIME = Instant.parse("2015-06-01T00:00:00Z").toEpochMilli();

    private final HttpServer server;
    private final File dir;
    private final Set<String> redeemed = Collections.synchronizedSet(new TreeSet<String>());

    public ReplacementServer(File dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/_ah/api/showListingAPI/v1/", exchange -> answer(exchange, this::showListing));
        server.createContext("/_ah/api/ticketExchangeAPI/v1/", exchange -> answer(exchange, this::ticketExchange));
        server.createContext("/dl/spotlight/filter/", exchange -> answer(exchange, this::deviceFilter));
        server.createContext("/dl/edgedl/spotlight/", exchange -> answer(exchange, this::download));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "replacement-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** The URL to give the setting. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * For tests and the start command: one server per JVM on a free loopback port, with the setting
     * pointed at it. A setting given beforehand is kept and no server is started.
     */
    public static synchronized String startOnce() throws IOException {
        if (System.getProperty(SETTING) == null) {
            System.setProperty(SETTING, new ReplacementServer(new File(DATA_DIR), 0).getUrl());
        }
        return System.getProperty(SETTING);
    }

    /** Starts the server alone; the one argument is the port (default 8080). It runs until stopped. */
    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(new File(DATA_DIR), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server at " + server.getUrl() + "; point the app at it with -D" + SETTING + "=" + server.getUrl());
    }

    private interface Handler {
        void handle(HttpExchange exchange, String[] path) throws IOException, JSONException;
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        try {
            String rest = exchange.getRequestURI().getRawPath().substring(exchange.getHttpContext().getPath().length());
            String[] path = rest.split("/", -1);
            for (int i = 0; i < path.length; i++) {
                path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8);
            }
            handler.handle(exchange, path);
        } catch (IOException | JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // ---- showListingAPI ----

    private void showListing(HttpExchange exchange, String[] path) throws IOException, JSONException {
        JSONObject listing = listing();
        String call = exchange.getRequestMethod() + " " + path[0];
        if (call.equals("GET androidversionstring")) {
            json(exchange, new JSONObject().put("version", listing.getJSONObject("lastAndroidVersion").getString("version")));
        } else if (call.equals("GET ipaversionstring")) {
            json(exchange, new JSONObject().put("version", listing.getJSONObject("lastiOSVersion").getString("version")));
        } else if (call.equals("GET hashrepresentation")) {
            json(exchange, listing.getJSONObject("lastHash"));
        } else if (call.equals("GET dateret")) {
            json(exchange, new JSONObject().put("date", listing.getString("nextCheckBackDate")));
        } else if (call.equals("POST FullInventoryResponse") && path.length == 2 && path[1].equals("1")) {
            json(exchange, listing);
        } else {
            send(exchange, 404, "text/plain", ("No showListingAPI call " + call).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** listing.json completed: hash, next check-back date, absolute asset URLs and their sizes. */
    private JSONObject listing() throws IOException, JSONException {
        byte[] bytes = Files.readAllBytes(new File(dir, "listing.json").toPath());
        JSONObject listing = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        listing.put("lastHash", new JSONObject().put("theHash", Long.toString(new BigInteger(digest(bytes)).longValue())));
        listing.put("nextCheckBackDate", LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toString());
        JSONArray shows = listing.getJSONArray("showListings");
        for (int i = 0; i < shows.length(); i++) {
            JSONArray assets = shows.getJSONObject(i).getJSONArray("androidAssets");
            for (int j = 0; j < assets.length(); j++) {
                JSONObject asset = assets.getJSONObject(j);
                String uri = asset.getString("URI");
                long[] sizes = new long[1];
                asset.put("sizeInBytes", Long.toString(content(uri, sizes).length));
                asset.put("sizeInBytesUnpacked", Long.toString(sizes[0]));
                asset.put("URI", getUrl() + uri);
            }
        }
        return listing;
    }

    private static byte[] digest(byte[] bytes) {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(bytes), 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The listing's price of the show for "en", or null when the listing has no such show. */
    private Double price(String showName) throws IOException, JSONException {
        JSONArray shows = listing().getJSONArray("showListings");
        for (int i = 0; i < shows.length(); i++) {
            if (shows.getJSONObject(i).getString("showName").equals(showName)) {
                return shows.getJSONObject(i).getJSONObject("priceSet").getDouble("en");
            }
        }
        return null;
    }

    // ---- ticketExchangeAPI: unpaid ----

    private void ticketExchange(HttpExchange exchange, String[] path) throws IOException, JSONException {
        String call = exchange.getRequestMethod() + " " + path[0];
        JSONObject gifts = new JSONObject().put("giftSenderList", new JSONArray()).put("giftShowNameList", new JSONArray());
        JSONObject userInfo = new JSONObject().put("userValid", true).put("numTickets", 0).put("ownedShows", new JSONArray(redeemed));
        if (call.equals("POST preGiftShow") && path.length == 3) {
            json(exchange, new JSONObject().put("canGiftShow", false));
        } else if (call.equals("GET fullinventoryresponse")) {
            json(exchange, new JSONObject().put("gifts", gifts).put("userInfo", userInfo));
        } else if (call.equals("GET getpendinggiftsresponse")) {
            json(exchange, gifts);
        } else if (call.equals("GET getuserinforesponse")) {
            json(exchange, userInfo);
        } else if (call.equals("POST giftShow") && path.length == 3) {
            json(exchange, new JSONObject().put("responseCode", "GIFT_SEND_FAILED_INSUFFICIENT_TICKETS"));
        } else if (call.equals("POST exchangeTicketForShow") && path.length == 2) {
            json(exchange, new JSONObject().put("responseCode",
                    price(path[1]) == null ? "EXCHANGE_FAILED_INVALID_SHOW" : "EXCHANGE_FAILED_INSUFFICIENT_TICKETS"));
        } else if (call.equals("POST redeemGift") && path.length == 2) {
            json(exchange, new JSONObject().put("responseCode", "GIFT_REDEEM_FAILED_NO_GIFT_FOUND"));
        } else if (call.equals("POST redeemManagedTokenResponse") && path.length == 3) {
            json(exchange, new JSONObject().put("success", false));
        } else if ((call.equals("POST redeemPurchasedShow") || call.equals("POST redeemPurchasedShowsRetroactive")) && path.length == 2) {
            boolean allFree = true;
            for (String show : path[1].split(",")) {
                Double price = price(show);
                allFree &= price != null && price == 0;
            }
            if (allFree) {
                redeemed.addAll(Arrays.asList(path[1].split(",")));
            }
            json(exchange, new JSONObject().put("success", allFree));
        } else {
            send(exchange, 404, "text/plain", ("No ticketExchangeAPI call " + call).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- device filter and downloads ----

    private void deviceFilter(HttpExchange exchange, String[] path) throws IOException {
        send(exchange, 200, "text/csv", Files.readAllBytes(new File(dir, "device-filter.csv").toPath()));
    }

    private void download(HttpExchange exchange, String[] path) throws IOException {
        byte[] body = content(exchange.getRequestURI().getPath(), new long[1]);
        if (body == null) {
            send(exchange, 404, "text/plain", ("No file " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(exchange, 200, "application/octet-stream", body);
            return;
        }
        long first = Long.parseLong(m.group(1));
        long last = m.group(2).isEmpty() ? body.length - 1 : Math.min(Long.parseLong(m.group(2)), body.length - 1);
        if (first >= body.length || first > last) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + body.length);
        send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(body, (int) first, (int) last + 1));
    }

    /**
     * What a download path serves, or null: the file under files/, or for "x.zip" a zip of the
     * directory files/.../x (entries relative to it, in name order, at a fixed time, so that every
     * request gets the same bytes). unpacked[0] receives the size of the files once unpacked.
     */
    private byte[] content(String urlPath, long[] unpacked) throws IOException {
        File file = new File(new File(dir, "files"), urlPath);
        if (file.isFile()) {
            unpacked[0] = file.length();
            return Files.readAllBytes(file.toPath());
        }
        File folder = new File(file.getParentFile(), file.getName().replaceFirst("(?i)\\.zip$", ""));
        if (!urlPath.toLowerCase().endsWith(".zip") || !folder.isDirectory()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "", unpacked);
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix, long[] unpacked) throws IOException {
        File[] children = folder.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            ZipEntry entry = new ZipEntry(prefix + child.getName() + (child.isDirectory() ? "/" : ""));
            entry.setTime(ZIP_ENTRY_TIME);
            zip.putNextEntry(entry);
            if (child.isFile()) {
                byte[] data = Files.readAllBytes(child.toPath());
                zip.write(data);
                unpacked[0] += data.length;
            }
            zip.closeEntry();
            if (child.isDirectory()) {
                addToZip(zip, child, entry.getName(), unpacked);
            }
        }
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
