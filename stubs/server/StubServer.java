// Replacement for the app's servers (soundboard.example, uploads.example, app.example), for runs on
// this machine: one HTTP server that the app reaches through the JVM settings http.proxyHost and
// http.proxyPort (127.0.0.1 and its port), so no URL in the app changes. It serves:
// - /fartofthemonth/apis/fartpacklist.json: the pack list, built from the zips in data/packs, each
//   named <id>-<Name-With-Dashes>.zip;
// - /fartofthemonth/packs/<zip>: the pack itself;
// - /fartofthemonth/apis/achievements.json and /fartdroid/achievements/images-sm/<image>;
// - /upload_audio.php: keeps the uploaded file (uploads);
// - /klovss/fartdroid.asmx: SOAP AddFart, which keeps the entry (farts) and answers its new id.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final String PACK_URL = "http://soundboard.example/fartofthemonth/packs/";

    private final File dataDir;
    private final HttpServer server;
    /** Uploaded files by name, in the order they came. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    /** AddFart entries; an entry's id is its index plus one. */
    public final List<Map<String, String>> farts = new CopyOnWriteArrayList<Map<String, String>>();

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] request = exchange.getRequestBody().readAllBytes();
        try {
            if (path.equals("/fartofthemonth/apis/fartpacklist.json")) {
                send(exchange, 200, "application/json", packList().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/fartofthemonth/packs/")) {
                sendFile(exchange, new File(dataDir, "packs/" + new File(path).getName()), "application/zip");
            } else if (path.equals("/fartofthemonth/apis/achievements.json")) {
                sendFile(exchange, new File(dataDir, "achievements.json"), "application/json");
            } else if (path.startsWith("/fartdroid/achievements/images-sm/")) {
                sendFile(exchange, new File(dataDir, "images/" + new File(path).getName()), "image/png");
            } else if (path.equals("/upload_audio.php")) {
                upload(exchange, request);
            } else if (path.equals("/klovss/fartdroid.asmx")) {
                addFart(exchange, new String(request, StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String packList() {
        List<Map<String, Object>> packs = new ArrayList<Map<String, Object>>();
        File[] zips = new File(dataDir, "packs").listFiles((dir, name) -> name.endsWith(".zip"));
        Arrays.sort(zips);
        for (File zip : zips) {
            String base = zip.getName().substring(0, zip.getName().length() - 4);
            int dash = base.indexOf('-');
            Map<String, Object> pack = new LinkedHashMap<String, Object>();
            pack.put("id", Integer.parseInt(base.substring(0, dash)));
            pack.put("name", base.substring(dash + 1).replace('-', ' '));
            pack.put("url", PACK_URL + zip.getName());
            pack.put("isActive", true);
            pack.put("downloaded", false);
            packs.add(pack);
        }
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("results", packs);
        list.put("version", 1);
        return new Gson().toJson(list);
    }

    /** Keeps the file part of a multipart body under the base name of its filename. */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        Matcher boundary = Pattern.compile("boundary=(.+)")
                .matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!boundary.find()) {
            throw new IllegalArgumentException("no multipart boundary");
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        int headersEnd = text.indexOf("\r\n\r\n", text.indexOf(delimiter));
        Matcher filename = Pattern.compile("filename=\"?([^\";\r\n]+)").matcher(text.substring(0, headersEnd));
        int end = text.indexOf("\r\n" + delimiter, headersEnd);
        if (!filename.find() || end < 0) {
            throw new IllegalArgumentException("no file part");
        }
        String name = new File(filename.group(1)).getName();
        synchronized (uploads) {
            uploads.put(name, Arrays.copyOfRange(body, headersEnd + 4, end));
        }
        send(exchange, 200, "text/plain", ("uploaded " + name).getBytes(StandardCharsets.UTF_8));
    }

    private void addFart(HttpExchange exchange, String envelope) throws IOException {
        Map<String, String> fart = new LinkedHashMap<String, String>();
        for (String field : new String[] {"fartname", "username", "uniqueid", "filename"}) {
            Matcher value = Pattern.compile("<" + field + ">([^<]*)</" + field + ">").matcher(envelope);
            fart.put(field, value.find() ? value.group(1) : "");
        }
        farts.add(fart);
        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<AddFartResponse xmlns=\"http://www.app.example/\"><AddFartResult>"
                + "<Fart><id>" + farts.size() + "</id></Fart>"
                + "</AddFartResult></AddFartResponse></soap:Body></soap:Envelope>";
        send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Starts the server on the port given (8080 if none) with the data beside this file. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = new StubServer(port, new File("stubs/server/data"));
        System.out.println("stub server on 127.0.0.1:" + stub.getPort());
    }
}
