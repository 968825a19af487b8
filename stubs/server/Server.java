/*
 * Stand-in for the app's server, for local runs and tests. Single file, JDK only (Java 17):
 *   java stubs/server/Server.java [port] [catalogue.json]      (default port 8089, binds 127.0.0.1)
 * Data: stubs/server/catalogue.json (or ./catalogue.json). Every answer is computed from that data
 * and the request; promo, order and audio-version state is kept in memory (POST /test/reset reloads).
 * Envelope (ResponseData): {checkpoint, code, status, items[], data[], error{message, detail_url,
 * error_code}, errors[]}; errors come with a non-2xx HTTP code unless noted.
 *
 * Route                                    Answer
 * GET  /api/genres                         [Genre]  {id,type,title,tags,colorBackground,colorText,colorSubText,buyAll,orderNumber,idCover,coverVersion,groups?}
 * GET  /api/books?checkpoint=N             {status,checkpoint:max changed, data:[Book changed > N]} (N=-1 or absent: all); deleted books have is_deleted 1
 *                                          Book {id,is_deleted,idGenre,title,author,reader,publisher,publisher_id,tags,signature,description,orderNumber,
 *                                          idCover,coverVersion,product_id,is_free,is_no_subscribe,price_min?,allowSubscribeDate?,audioSize,audioLength,elements:[
 *                                          {id,is_deleted,idAudio,title,audioVersion,audioSize,audioLength,is_free(0 pay,1 free,2 fragment),is_group,orderNumber}]}
 * GET  /api/banners                        [Banner] {id,title,idCover,coverVersion,isDeleted,genres[],books[]}
 * GET  /api/sort/{date|playtime|purchase}/{genreId}   [bookId]   (404 for an unknown genre)
 * GET  /api/sort/{playtime|purchase}/top   [bookId] over the whole catalogue (the app stores it under genre 22)
 *      Sorts: newest "added" / most "playTime" / most "purchases" first; a genre holds the non-deleted books with its idGenre,
 *      a tag equal to its title, or a place in a banner it groups; the top lists leave out dynamic (type 4) genres.
 * GET  /api/text/{id}                      text/html <html><head><title>..</title></head><body>..</body></html>
 * GET  /api/promo/{code}                   {status:"ok",data:[bookId]} and marks the code used; 404 error_code 1001 unknown, 409 1002 used
 * POST /api/login         form email,password      {status:"ok",USERID}; 401 error_code 1005
 * POST /api/password/reset  form email     {status:"ok"}; unknown e-mail: HTTP 200 {status:"fail",error{error_code 1004}} (the app reads the body)
 * GET  /api/order?email=&book=             {status:"ok",items:[{nid,status,order_date,payment_date,book,price}]}
 * POST /api/orders[?email=]  JSON {bookId,productId,paymentType,deliveryAddress,comment,email?}  {status:"ok",data:[nid],redirect_url}
 * GET  /pay/{nid}                          payment page (never pays); its link back goes to http://127.0.0.1:port/pay/{nid}/return
 * GET  /files/cover/{bookId}.png?v=&size=  PNG size x size (default 320), colour from id and v
 * GET  /files/banner/{bannerId}.png?v=&w=&h=   PNG (default 640x260)
 * GET  /files/audio/{idAudio}.mp3          WAV bytes (8 kHz mono tone, element "sec" seconds; pitch follows audioVersion)
 * GET  /book/{id}                          public HTML page of a book
 * POST /test/orders/{nid}/paid             marks an order succeeded (the only way an order gets paid)
 * POST /test/audio/{idAudio}/bump          audioVersion+1 and changed = checkpoint+1
 * POST /test/reset                         reloads the data file, dropping in-memory state
 */
import com.sun.net.httpserver.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;
import java.util.stream.*;
import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class Server {
    static final int RATE = 8000;
    static Path dataFile;
    static int port;
    static Map<String, Object> db;

    record Res(int code, String type, byte[] body) {}

    record El(Map<String, Object> book, Map<String, Object> e) {}

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        dataFile = args.length > 1 ? Path.of(args[1]) : Stream.of("stubs/server/catalogue.json", "catalogue.json")
                .map(Path::of).filter(Files::exists).findFirst().orElseThrow(() -> new FileNotFoundException("catalogue.json"));
        load();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", Server::exchange);
        server.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/ serving " + dataFile);
    }

    static void load() throws IOException {
        db = (Map<String, Object>) new Json(Files.readString(dataFile, StandardCharsets.UTF_8)).value();
    }

    static void exchange(HttpExchange ex) throws IOException {
        Res r;
        try {
            r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), ex);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            r = error(400, 400, "Bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            r = error(500, 500, String.valueOf(e));
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.code);
        ex.getResponseHeaders().set("Content-Type", r.type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(r.body.length));
        ex.sendResponseHeaders(r.code, head ? -1 : r.body.length);
        if (!head) ex.getResponseBody().write(r.body);
        ex.close();
    }

    static Res route(String method, String path, Map<String, String> q, HttpExchange ex) throws IOException {
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        boolean get = method.equals("GET") || method.equals("HEAD"), post = method.equals("POST");
        String a = p[0], b = p.length > 1 ? p[1] : "", c = p.length > 2 ? p[2] : "", d = p.length > 3 ? p[3] : "";
        int n = p.length;
        if (a.equals("api") && get) {
            if (b.equals("genres") && n == 2) return json(list("genres").stream().map(Server::genreOut).toList());
            if (b.equals("books") && n == 2) return books(Long.parseLong(q.getOrDefault("checkpoint", "-1")));
            if (b.equals("banners") && n == 2) return json(list("banners").stream().map(Server::bannerOut).toList());
            if (b.equals("sort") && n == 4) return sort(c, d);
            if (b.equals("text") && n == 3) return text(c);
            if (b.equals("promo") && n == 3) return promo(c);
            if (b.equals("order") && n == 2) return orders(q.get("email"), q.get("book"));
        }
        if (a.equals("api") && post) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (b.equals("login") && n == 2) return login(query(body));
            if (b.equals("password") && c.equals("reset") && n == 3) return reset(query(body).get("email"));
            if (b.equals("orders") && n == 2) return makeOrder(body, q.get("email"), ex);
        }
        if (a.equals("files") && get && n == 3) {
            long id = Long.parseLong(c.replaceAll("\\.\\w+$", ""));
            if (b.equals("cover")) return find("books", id) == null ? notFound() : png(id, q.get("v"), q.getOrDefault("size", "320"), q.getOrDefault("size", "320"));
            if (b.equals("banner")) return find("banners", id) == null ? notFound() : png(id + 7, q.get("v"), q.getOrDefault("w", "640"), q.getOrDefault("h", "260"));
            if (b.equals("audio")) return audio(id);
        }
        if (a.equals("book") && get && n == 2) return bookPage(Long.parseLong(b));
        if (a.equals("pay") && get && n == 2) return payPage(Long.parseLong(b));
        if (a.equals("pay") && get && n == 3 && c.equals("return")) return html("Оплата", "<p>Вернитесь в приложение.</p>");
        if (a.equals("test") && post) {
            if (b.equals("orders") && d.equals("paid")) return paid(Long.parseLong(c));
            if (b.equals("audio") && d.equals("bump")) return bump(Long.parseLong(c));
            if (b.equals("reset")) { load(); return json(ok()); }
        }
        return error(404, 404, "No route " + method + " " + path);
    }

    // ---- catalogue ----

    static Res books(long checkpoint) {
        List<Object> data = list("books").stream().filter(bk -> changed(bk) > checkpoint).map(Server::bookOut).collect(Collectors.toList());
        return json(ok("checkpoint", maxChanged(), "data", data));
    }

    static long changed(Map<String, Object> book) {
        return Math.max(num(book, "changed", 0), elements(book).stream().mapToLong(e -> num(e, "changed", 0)).max().orElse(0));
    }

    static long maxChanged() { return list("books").stream().mapToLong(Server::changed).max().orElse(0); }

    static Map<String, Object> bookOut(Map<String, Object> b) {
        long id = num(b, "id", 0), size = 0, length = 0;
        Map<String, Object> o = obj("id", id, "is_deleted", num(b, "is_deleted", 0));
        for (String k : List.of("idGenre", "title", "author", "reader", "publisher", "publisher_id", "tags", "signature", "description"))
            o.put(k, b.getOrDefault(k, k.equals("idGenre") || k.equals("publisher_id") ? (Object) 0L : ""));
        o.putAll(obj("orderNumber", num(b, "orderNumber", list("books").indexOf(b) + 1), "idCover", num(b, "idCover", id), "coverVersion", num(b, "coverVersion", 1),
                "product_id", b.getOrDefault("product_id", "book_" + id), "is_free", num(b, "is_free", 0), "is_no_subscribe", num(b, "is_no_subscribe", 0)));
        for (String k : List.of("price_min", "allowSubscribeDate")) if (b.containsKey(k)) o.put(k, b.get(k));
        List<Object> els = new ArrayList<>();
        for (Map<String, Object> e : elements(b)) {
            long sec = num(e, "sec", 2);
            els.add(obj("id", e.get("id"), "is_deleted", num(e, "is_deleted", 0), "idAudio", num(e, "idAudio", num(e, "id", 0)), "title", e.get("title"),
                    "audioVersion", num(e, "audioVersion", 1), "audioSize", wavSize(sec), "audioLength", sec, "is_free", num(e, "is_free", 0),
                    "is_group", num(e, "is_group", 0), "orderNumber", num(e, "orderNumber", els.size() + 1)));
            if (num(e, "is_deleted", 0) == 0) { size += wavSize(sec); length += sec; }
        }
        o.putAll(obj("audioSize", size, "audioLength", length, "elements", els));
        return o;
    }

    static Map<String, Object> genreOut(Map<String, Object> g) {
        Map<String, Object> o = new LinkedHashMap<>(g);
        o.putIfAbsent("idCover", 0L);
        o.putIfAbsent("coverVersion", 1L);
        return o;
    }

    static boolean dynamic(Map<String, Object> book) { return num(find("genres", num(book, "idGenre", 0)), "type", 0) == 4; }

    static Map<String, Object> bannerOut(Map<String, Object> b) {
        return obj("id", b.get("id"), "title", b.get("title"), "idCover", num(b, "idCover", num(b, "id", 0)), "coverVersion", num(b, "coverVersion", 1),
                "isDeleted", num(b, "isDeleted", 0), "genres", b.getOrDefault("genres", List.of()), "books", b.getOrDefault("books", List.of()));
    }

    /** A book is in a genre by idGenre, by a tag equal to the genre title, or through a banner the genre groups. */
    static boolean inGenre(Map<String, Object> book, Map<String, Object> g) {
        long gid = num(g, "id", 0), bid = num(book, "id", 0);
        if (num(book, "idGenre", 0) == gid) return true;
        for (String t : String.valueOf(book.getOrDefault("tags", "")).split(";"))
            if (t.trim().equalsIgnoreCase(String.valueOf(g.get("title")))) return true;
        for (Object banner : (List<?>) g.getOrDefault("groups", List.of())) {
            Map<String, Object> bn = find("banners", ((Number) banner).longValue());
            if (bn != null && num(bn, "isDeleted", 0) == 0 && ids(bn.get("books")).contains(bid)) return true;
        }
        return false;
    }

    static Res sort(String kind, String genre) {
        Comparator<Map<String, Object>> cmp = switch (kind) {
            case "date" -> Comparator.comparing(bk -> String.valueOf(bk.getOrDefault("added", "")));
            case "playtime" -> Comparator.comparingLong(bk -> num(bk, "playTime", 0));
            case "purchase" -> Comparator.comparingLong(bk -> num(bk, "purchases", 0));
            default -> null;
        };
        if (cmp == null || (genre.equals("top") && kind.equals("date"))) return notFound();
        Map<String, Object> g = genre.equals("top") ? null : find("genres", Long.parseLong(genre));
        if (g == null && !genre.equals("top")) return error(404, 404, "Unknown genre " + genre);
        Stream<Map<String, Object>> s = list("books").stream().filter(bk -> num(bk, "is_deleted", 0) == 0);
        s = g != null ? s.filter(bk -> inGenre(bk, g)) : s.filter(bk -> !dynamic(bk));
        return json(s.sorted(cmp.reversed().thenComparing(bk -> num(bk, "id", 0))).map(bk -> bk.get("id")).toList());
    }

    static Res text(String id) {
        Object t = map(db.get("texts")).get(String.valueOf(Long.parseLong(id)));
        if (t == null) return error(404, 404, "No text " + id);
        return new Res(200, "text/html; charset=utf-8", ("<html><head><title>Text " + id + "</title></head><body>" + t + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- accounts, promo, orders ----

    static Map<String, Object> account(String email) {
        return list("accounts").stream().filter(x -> String.valueOf(x.get("email")).equalsIgnoreCase(String.valueOf(email).trim())).findFirst().orElse(null);
    }

    static Res login(Map<String, String> form) {
        Map<String, Object> acc = account(form.get("email"));
        if (acc == null || !acc.get("password").equals(form.get("password"))) return error(401, 1005, "Wrong e-mail or password");
        return json(ok("USERID", String.valueOf(acc.get("id"))));
    }

    static Res reset(String email) {
        if (email == null || email.isBlank()) return error(400, 400, "email is required");
        if (account(email) == null) return error(200, 1004, "No account with this e-mail");
        return json(ok());
    }

    static Res promo(String code) {
        Map<String, Object> pr = list("promos").stream().filter(x -> code.equalsIgnoreCase(String.valueOf(x.get("code")))).findFirst().orElse(null);
        if (pr == null) return error(404, 1001, "Promo code is invalid");
        if (Boolean.TRUE.equals(pr.get("used"))) return error(409, 1002, "Promo code is already activated");
        pr.put("used", true);
        return json(ok("data", pr.get("books")));
    }

    static Map<String, Object> orderOut(Map<String, Object> o) {
        return obj("nid", o.get("nid"), "status", o.get("status"), "order_date", o.get("order_date"), "payment_date", o.get("payment_date"),
                "book", o.get("book"), "price", o.get("price"));
    }

    static Res orders(String email, String book) {
        if (email == null || book == null) return error(400, 400, "email and book are required");
        long bookId = Long.parseLong(book);
        return json(ok("items", list("orders").stream().filter(o -> String.valueOf(o.get("email")).equalsIgnoreCase(email.trim()) && num(o, "book", 0) == bookId)
                .map(Server::orderOut).toList()));
    }

    static Res makeOrder(String body, String email, HttpExchange ex) {
        Map<String, Object> req = map(new Json(body.isBlank() ? "{}" : body).value());
        if (email == null && req.get("email") != null) email = String.valueOf(req.get("email"));
        Map<String, Object> book = find("books", num(req, "bookId", 0));
        if (email == null || email.isBlank()) return error(400, 400, "email is required");
        if (book == null || num(book, "is_deleted", 0) != 0) return error(404, 404, "Unknown book " + req.get("bookId"));
        long nid = list("orders").stream().mapToLong(o -> num(o, "nid", 0)).max().orElse(9000) + 1;
        Map<String, Object> o = new LinkedHashMap<>(Map.of("nid", nid, "email", email.trim(), "book", book.get("id"), "status", "pending",
                "price", String.valueOf(book.getOrDefault("price_min", "0")), "order_date", now()));
        for (String k : List.of("productId", "paymentType", "deliveryAddress", "comment")) if (req.get(k) != null) o.put(k, req.get(k));
        list("orders").add(o);
        return json(ok("data", List.of(nid), "redirect_url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/pay/" + nid));
    }

    static Res paid(long nid) {
        Map<String, Object> o = order(nid);
        if (o == null) return notFound();
        o.put("status", "succeeded");
        o.put("payment_date", now());
        return json(ok("items", List.of(orderOut(o))));
    }

    static Res bump(long idAudio) {
        El el = element(idAudio);
        if (el == null) return notFound();
        el.e().put("audioVersion", num(el.e(), "audioVersion", 1) + 1);
        el.e().put("changed", maxChanged() + 1);
        return json(bookOut(el.book()));
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    // ---- pages and files ----

    static Res bookPage(long id) {
        Map<String, Object> b = find("books", id);
        if (b == null || num(b, "is_deleted", 0) != 0) return error(404, 404, "No book " + id);
        StringBuilder s = new StringBuilder("<img src=\"/files/cover/" + id + ".png?size=240\" alt=\"\">");
        s.append("<p>").append(esc(b.get("author"))).append(" · читает ").append(esc(b.get("reader"))).append("</p><p>")
                .append(esc(b.getOrDefault("description", ""))).append("</p><ol>");
        for (Map<String, Object> e : elements(b)) s.append("<li>").append(esc(e.get("title"))).append("</li>");
        return html(String.valueOf(b.get("title")), s + "</ol>");
    }

    static Res payPage(long nid) {
        Map<String, Object> o = order(nid);
        if (o == null) return error(404, 404, "No order " + nid);
        Map<String, Object> b = find("books", num(o, "book", 0));
        return html("Заказ " + nid, "<p>Книга: " + esc(b == null ? o.get("book") : b.get("title")) + "</p><p>Сумма: " + esc(o.get("price"))
                + " ₽</p><p>Статус: " + esc(o.get("status")) + "</p><p>Тестовая оплата: заказ оплачивается только через POST /test/orders/" + nid
                + "/paid.</p><p><a href=\"http://127.0.0.1:" + port + "/pay/" + nid + "/return\">Вернуться в приложение</a></p>");
    }

    static Res html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Res(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Res png(long id, String v, String w, String h) throws IOException {
        int width = Math.max(1, Math.min(2048, Integer.parseInt(w))), height = Math.max(1, Math.min(2048, Integer.parseInt(h)));
        long ver = v == null ? 1 : Long.parseLong(v);
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = ((id * 37 + ver * 11) % 100) / 100f;
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.85f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.getHSBColor(hue, 0.7f, 0.55f));
        g.fillRect(0, height * 3 / 4, width, height - height * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Res(200, "image/png", out.toByteArray());
    }

    static long wavSize(long sec) { return 44 + sec * RATE * 2; }

    /** A mono 16-bit WAV tone; its pitch follows idAudio and audioVersion. */
    static Res audio(long idAudio) {
        El el = element(idAudio);
        if (el == null) return error(404, 404, "No audio " + idAudio);
        int samples = (int) (num(el.e(), "sec", 2) * RATE);
        double freq = 220 + (idAudio % 12) * 40 + (num(el.e(), "audioVersion", 1) - 1) * 110;
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        buf.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) buf.putShort((short) (Math.sin(2 * Math.PI * freq * i / RATE) * 8000));
        return new Res(200, "audio/wav", buf.array());
    }

    // ---- helpers ----

    /** An ordered object from key/value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) r.put((String) kv[k], kv[k + 1]);
        return r;
    }

    /** Envelope {status:"ok", code:0, key1:value1, ...}. */
    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> r = obj("status", "ok", "code", 0);
        r.putAll(obj(kv));
        return r;
    }

    static Res error(int http, int code, String message) {
        Map<String, Object> r = ok("status", "fail", "code", code, "error", obj("message", message, "detail_url", null, "error_code", code), "errors", List.of(message));
        return new Res(http, "application/json; charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
    }

    static Res notFound() { return error(404, 404, "Not found"); }
    static Res json(Object o) { return new Res(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8)); }
    static List<Map<String, Object>> list(String key) { return (List<Map<String, Object>>) db.computeIfAbsent(key, k -> new ArrayList<>()); }
    static List<Map<String, Object>> elements(Map<String, Object> book) { return (List<Map<String, Object>>) book.getOrDefault("elements", List.of()); }
    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : Map.of(); }

    static El element(long idAudio) {
        for (Map<String, Object> bk : list("books"))
            for (Map<String, Object> e : elements(bk)) if (num(e, "idAudio", num(e, "id", 0)) == idAudio) return new El(bk, e);
        return null;
    }

    static Map<String, Object> order(long nid) { return list("orders").stream().filter(x -> num(x, "nid", 0) == nid).findFirst().orElse(null); }
    static Map<String, Object> find(String key, long id) { return list(key).stream().filter(x -> num(x, "id", -1) == id).findFirst().orElse(null); }

    static long num(Map<String, Object> m, String k, long def) {
        Object v = m == null ? null : m.get(k);
        return v instanceof Number x ? x.longValue() : v instanceof String s && s.matches("-?\\d+") ? Long.parseLong(s) : def;
    }

    static List<Long> ids(Object o) { return o instanceof List<?> l ? l.stream().map(x -> ((Number) x).longValue()).toList() : List.of(); }
    static String esc(Object o) { return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Tiny JSON reader (objects to LinkedHashMap, arrays to ArrayList, integers to Long) and writer. */
    static final class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                for (i++; ws() != (c == '{' ? '}' : ']'); ) {
                    if (c == '[') l.add(value());
                    else { String k = str(); ws(); i++; m.put(k, value()); }
                    if (ws() == ',') i++;
                }
                i++;
                return c == '{' ? m : l;
            }
            if (c == '"') return str();
            for (String w : new String[]{"true", "false", "null"}) if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : w.equals("true"); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (st == i) throw new IllegalArgumentException("Bad JSON at " + i);
            String n = s.substring(st, i);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        char ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            if (i >= s.length()) throw new IllegalArgumentException("Unexpected end of JSON");
            return s.charAt(i);
        }

        String str() {
            StringBuilder b = new StringBuilder();
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("Expected string at " + (i - 1));
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else b.append(switch (c) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> c; });
            }
            return b.toString();
        }

        static String write(Object o) {
            if (o == null) return "null";
            if (o instanceof Map<?, ?> m) return m.entrySet().stream().map(e -> write(String.valueOf(e.getKey())) + ":" + write(e.getValue())).collect(Collectors.joining(",", "{", "}"));
            if (o instanceof Collection<?> l) return l.stream().map(Json::write).collect(Collectors.joining(",", "[", "]"));
            if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
            StringBuilder b = new StringBuilder("\"");
            for (char c : o.toString().toCharArray())
                b.append(c == '"' ? "\\\"" : c == '\\' ? "\\\\" : c == '\n' ? "\\n" : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            return b.append('"').toString();
        }
    }
}
