/*
 * SearchStub: a stand-in on this machine for the two search services that give the program its
 * document counts (package ir). It is not part of the program.
 * - GET /xml.aspx?AppId=..&Query=a%20AND%20b&Sources=Web..., read by ir.BINGConnector: the search
 *   API's XML answer with the count in web:Web/web:Total, or an api:Error for a request it cannot read
 *   (no AppId, no Query, a term that is not a word).
 * - GET /yandsearch?text=a+b&holdreq=c&numdoc=1, read by ir.YandexApiConnector: a results page with
 *   "Яндекс: Нашлось N ответов", or an error page (status 400) for a request it cannot read.
 * The count is the number of texts of the collection (the *.txt files of a folder, UTF-8) that hold
 * all the query's words (whole words, any case). A word is letters and digits, maybe joined by '-'.
 *
 * Start from the repository root (JDK 11+, single-file source launch), on 127.0.0.1:
 *     java stubs/SearchStub.java [port [folder]]        (port 8089, folder stubs/texts by default)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchStub {
    private static final String WORD = "[\\p{L}\\p{N}]+(-[\\p{L}\\p{N}]+)*";
    private static final List<Set<String>> texts = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/texts");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*.txt")) {
            for (Path file : files) {
                texts.add(new HashSet<>(Arrays.asList(lower(Files.readString(file)).split("[^\\p{L}\\p{N}-]+"))));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/xml.aspx", SearchStub::bing);
        server.createContext("/yandsearch", SearchStub::yandex);
        server.start();
        System.out.println("SearchStub: " + texts.size() + " texts from " + folder + " on http://127.0.0.1:" + port);
    }

    private static void bing(HttpExchange ex) throws IOException {
        Map<String, String> params = params(ex);
        String query = params.getOrDefault("Query", "");
        List<String> words = Arrays.asList(query.trim().split("\\s+AND\\s+"));
        String answer = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n"
                + "<SearchResponse xmlns=\"http://schemas.microsoft.com/LiveSearch/2008/04/XML/element\" Version=\"2.0\">"
                + "<Query><SearchTerms>" + xml(query) + "</SearchTerms></Query>";
        if (params.getOrDefault("AppId", "").isEmpty() || query.isBlank()) {
            String param = query.isBlank() ? "SearchRequest.Query" : "SearchRequest.AppId";
            answer += error(1001, "Required parameter is missing.", param, "");
        } else if (!readable(words)) {
            answer += error(1002, "Parameter has invalid value.", "SearchRequest.Query", query);
        } else {
            answer += "<web:Web xmlns:web=\"http://schemas.microsoft.com/LiveSearch/2008/04/XML/web\">"
                    + "<web:Total>" + count(words) + "</web:Total><web:Offset>0</web:Offset><web:Results/></web:Web>";
        }
        send(ex, 200, "text/xml", answer + "</SearchResponse>\n");
    }

    private static String error(int code, String message, String param, String value) {
        return "<Errors><Error><Code>" + code + "</Code><Message>" + message + "</Message><Parameter>" + param
                + "</Parameter><Value>" + xml(value) + "</Value></Error></Errors>";
    }

    private static void yandex(HttpExchange ex) throws IOException {
        Map<String, String> params = params(ex);
        String text = params.getOrDefault("text", "").trim();
        List<String> words = new ArrayList<>(Arrays.asList(text.split("\\s+")));
        String hold = params.getOrDefault("holdreq", "").trim();
        if (!hold.isEmpty()) {
            words.addAll(Arrays.asList(hold.split("\\s+")));
        }
        String head = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n";
        if (text.isEmpty() || !readable(words)) {
            send(ex, 400, "text/html", head + "<title>Яндекс: ошибка</title>\n</head><body>\n"
                    + "<p>Запрос не распознан: " + xml(text) + "</p>\n</body></html>\n");
        } else {
            send(ex, 200, "text/html", head + "<title>" + xml(text) + " — Яндекс: Нашлось " + count(words)
                    + " ответов</title>\n</head><body>\n<p>Результаты поиска</p>\n</body></html>\n");
        }
    }

    private static boolean readable(List<String> words) {
        return words.stream().allMatch(w -> w.matches(WORD));
    }

    private static long count(List<String> words) {
        Set<String> all = new HashSet<>();
        words.forEach(w -> all.add(lower(w)));
        return texts.stream().filter(t -> t.containsAll(all)).count();
    }

    private static String lower(String s) {
        return s.toLowerCase().replace('ё', 'е');
    }

    private static Map<String, String> params(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    params.put(pair.substring(0, eq), "%"); // a broken escape: a term that is not a word
                }
            }
        }
        return params;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
