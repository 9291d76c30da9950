/*
 * Stand-in for the dictionary server that the app talks to, which can't be had here. A small
 * HTTP server over the data file dictionary.txt beside it; it answers each query message that
 * QueryDispatcher builds, in the reply format that ResponseParser reads.
 *
 * Start: java stubs/DictionaryServer.java PORT [DATA_FILE]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class DictionaryServer {

    record Entry(int id, String pos, List<String> words, String gloss, List<String[]> forms) {}

    private final Map<Integer, Entry> entries = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> lookups = new HashMap<>();

    public static void main(String[] args) throws IOException {
        DictionaryServer dictionary = new DictionaryServer();
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/dictionary.txt"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", 5);
            List<String[]> forms = new ArrayList<>();
            for (String form : f[4].trim().split("\\s+")) {
                if (!form.isEmpty()) forms.add(form.split(":"));
            }
            dictionary.entries.put(Integer.parseInt(f[0]),
                    new Entry(Integer.parseInt(f[0]), f[1], List.of(f[2].split(",")), f[3], forms));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", dictionary::handle);
        server.start();
        System.out.println("dictionary server stand-in on 127.0.0.1:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String message = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : message.split("\\|")) {
            int at = field.indexOf('=');
            fields.put(at < 0 ? field : field.substring(0, at), at < 0 ? "" : field.substring(at + 1));
        }
        String reply;
        try {
            reply = answer(fields);
        } catch (RuntimeException e) {
            reply = null;
        }
        byte[] body = (reply == null ? "unknown query: " + message : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 400 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(Map<String, String> f) {
        int limit = f.containsKey("lal") ? Integer.parseInt(f.get("lal")) : Integer.MAX_VALUE;
        String user = f.getOrDefault("un", "");
        if (f.containsKey("sq")) {
            String word = f.get("sq");
            List<Entry> found = entries.values().stream()
                    .filter(e -> e.words().stream().anyMatch(w -> w.equalsIgnoreCase(word))).toList();
            if (!found.isEmpty()) {
                lookups.computeIfAbsent(user, u -> new HashMap<>()).merge(word.toLowerCase(), 1, Integer::sum);
            }
            return detail(found);
        } else if (f.containsKey("idq")) {
            Entry entry = entries.get(Integer.parseInt(f.get("idq")));
            return detail(entry == null ? List.of() : List.of(entry));
        } else if (f.containsKey("aq")) {
            Entry entry = entries.get(Integer.parseInt(f.get("aq")));
            List<Entry> linked = new ArrayList<>();
            for (String[] form : entry == null ? List.<String[]>of() : entry.forms()) {
                if (form[0].equals(f.get("type"))) linked.add(entries.get(Integer.parseInt(form[1])));
            }
            return detail(linked);
        } else if (f.containsKey("fq")) {
            String query = f.get("fq").toLowerCase();
            int most = Math.max(2, query.length() / 2);
            List<String> near = allWords().stream().filter(w -> distance(query, w) <= most)
                    .sorted(Comparator.comparingInt((String w) -> distance(query, w)).thenComparing(w -> w))
                    .limit(limit).toList();
            return near.isEmpty() ? "N\n" : "F|" + f.get("fq") + "\n"
                    + near.stream().map(w -> "M|" + distance(query, w) + "|" + w + "\n").collect(Collectors.joining());
        } else if (f.containsKey("wq")) {
            Pattern pattern = Pattern.compile(Pattern.quote(f.get("wq")).replace("*", "\\E\\p{L}*\\Q")
                    .replace("?", "\\E\\p{L}\\Q"), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            return list(f.get("wq"), allWords().stream().filter(w -> pattern.matcher(w).matches()).limit(limit).toList());
        } else if (f.containsKey("rq")) {
            Map<String, Integer> counts = lookups.getOrDefault(user, Map.of());
            return list(user, counts.keySet().stream()
                    .sorted(Comparator.comparing((String w) -> -counts.get(w)).thenComparing(w -> w))
                    .limit(limit).toList());
        }
        return null;
    }

    private TreeSet<String> allWords() {
        TreeSet<String> words = new TreeSet<>();
        entries.values().forEach(e -> words.addAll(e.words()));
        return words;
    }

    private static String list(String query, List<String> words) {
        return words.isEmpty() ? "N\n" : "P|" + query + "\n"
                + words.stream().map(w -> "W|" + w + "\n").collect(Collectors.joining());
    }

    private String detail(List<Entry> found) {
        if (found.isEmpty()) return "N\n";
        StringBuilder reply = new StringBuilder("D\n");
        for (Entry e : found) {
            reply.append("E|").append(e.id()).append('|').append(e.pos()).append('|')
                    .append(String.join(",", e.words())).append('|').append(e.gloss()).append('\n');
            for (String[] form : e.forms()) {
                reply.append("R|").append(form[0]).append('|').append(form[1]).append('|')
                        .append(String.join(",", entries.get(Integer.parseInt(form[1])).words())).append('\n');
            }
        }
        return reply.toString();
    }

    // Levenshtein distance: the fewest insertions, deletions and substitutions from a to b.
    static int distance(String a, String b) {
        b = b.toLowerCase();
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1),
                        diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }
}
