/*
 * Parses a restricted YAML text into nested LinkedHashMaps of strings and answers typed lookups on
 * the result by dotted path. load keeps a stack of open sections with their indents, strips
 * comments with stripComment, finds each key's colon with keyEnd and unquotes keys and values with
 * scalar. closingQuote is shared by those three, so quoted text hides colons and hash signs. Every
 * getter goes through find, and the value getters return the caller's default when the path is
 * missing, leads to a map, or does not parse.
 */
package com.zalralor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the small YAML subset of the bundled files and of the files the config screen writes:
 * nested maps by indentation, quoted and plain scalars, comments. List items are skipped.
 * Scalars are kept as strings; the getters convert them.
 */
final class SimpleYaml {

    private SimpleYaml() {}

    static Map<String, Object> load(Path path) throws IOException {
        Map<String, Object> root = new LinkedHashMap<>();
        Deque<Map<String, Object>> sections = new ArrayDeque<>();
        Deque<Integer> indents = new ArrayDeque<>();
        sections.push(root);
        // The -1 sentinel is below any real indent, so the popping loop never removes the root
        // section.
        indents.push(-1);
        for (String raw : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            String line = stripComment(raw);
            String text = line.trim();
            if (text.isEmpty() || text.equals("-") || text.startsWith("- ")) continue;
            // Every character before the first non-blank one is whitespace, so this index is the
            // indent width; a tab counts as one column.
            int indent = line.indexOf(text.charAt(0));
            int colon = keyEnd(text);
            // A line without a key colon, such as a bare scalar, is ignored.
            if (colon < 0) continue;
            // Closes every section opened at this indent or deeper: after settings: at 0 and
            // language at 2, a line compass: at 0 pops the settings map and lands back in the
            // root.
            while (indents.peek() >= indent) {
                sections.pop();
                indents.pop();
            }
            String key = scalar(text.substring(0, colon).trim());
            String value = text.substring(colon + 1).trim();
            // An empty value opens a nested section; a key repeated at the same level replaces the
            // earlier map or string, since put overwrites it.
            if (value.isEmpty()) {
                Map<String, Object> child = new LinkedHashMap<>();
                sections.peek().put(key, child);
                sections.push(child);
                indents.push(indent);
            } else {
                sections.peek().put(key, scalar(value));
            }
        }
        return root;
    }

    static String getString(Map<String, Object> root, String path, String def) {
        return find(root, path) instanceof String value ? value : def;
    }

    static boolean getBoolean(Map<String, Object> root, String path, boolean def) {
        // A missing or non-string value becomes the empty string, which matches neither word, so
        // the default is used; case is ignored, so TRUE reads as true.
        String value = getString(root, path, "");
        if (value.equalsIgnoreCase("true")) return true;
        if (value.equalsIgnoreCase("false")) return false;
        return def;
    }

    static int getInt(Map<String, Object> root, String path, int def) {
        // Goes through double parsing, so 2.9 gives 2 and 6.0E7 gives 60000000; the cast truncates
        // toward zero and clamps values outside the int range.
        return (int) getDouble(root, path, def);
    }

    static long getLong(Map<String, Object> root, String path, long def) {
        String value = getString(root, path, "").trim();
        try {
            // Exact long parsing comes first because values above 2^53 would lose digits through a
            // double; text such as 10.0 or 6.0E7 fails here and takes the double path.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return (long) getDouble(root, path, def);
        }
    }

    static double getDouble(Map<String, Object> root, String path, double def) {
        try {
            // An absent value arrives as the empty string, which Double.parseDouble rejects, so it
            // ends at the default like any other unparsable text.
            return Double.parseDouble(getString(root, path, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> section(Map<String, Object> root, String path) {
        // A missing path or a scalar yields a new empty map that is not attached to root, so
        // entries put into it are not kept.
        return find(root, path) instanceof Map<?, ?> map ? (Map<String, Object>) map : new LinkedHashMap<>();
    }

    private static Object find(Map<String, Object> root, String path) {
        Object current = root;
        // A key that contains a dot cannot be reached, because the path is split on every dot.
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> map)) return null;
            current = map.get(part);
        }
        return current;
    }

    // The colon that ends the key: after a quoted key, else the first one followed by a space or the line end.
    private static int keyEnd(String text) {
        int from = 0;
        char first = text.charAt(0);
        if (first == '"' || first == '\'') {
            // The search starts after the closing quote, so colons inside a quoted key are
            // ignored; an unterminated quote makes from zero and the line is rejected.
            from = closingQuote(text, 0) + 1;
            if (from <= 0) return -1;
        }
        for (int i = from; i < text.length(); i++) {
            // Requiring a following space or the line end keeps colons inside plain text: in
            // minecraft:overworld: Overworld the first colon is followed by o and skipped, and the
            // second ends the key.
            if (text.charAt(i) == ':' && (i + 1 == text.length() || text.charAt(i + 1) == ' ')) return i;
        }
        return -1;
    }

    private static int closingQuote(String text, int open) {
        char quote = text.charAt(open);
        for (int i = open + 1; i < text.length(); i++) {
            char c = text.charAt(i);
            // Inside double quotes a backslash escapes the next character, and inside single
            // quotes a doubled '' is an escaped quote; neither closes the string.
            if (quote == '"' && c == '\\') {
                i++;
            } else if (c == quote) {
                if (quote == '\'' && i + 1 < text.length() && text.charAt(i + 1) == '\'') {
                    i++;
                } else {
                    return i;
                }
            }
        }
        return -1;
    }

    private static String stripComment(String line) {
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A quote opens a quoted scalar only at the start of a key or a value.
            if ((c == '"' || c == '\'') && (line.substring(0, i).isBlank() || line.substring(0, i).stripTrailing().endsWith(":"))) {
                // Jumping to the closing quote keeps a # inside quotes, as in "#1", out of the
                // comment check.
                int end = closingQuote(line, i);
                // An unterminated quote leaves the rest of the line unstripped.
                if (end < 0) return line;
                i = end;
            } else if (c == '#' && (i == 0 || Character.isWhitespace(line.charAt(i - 1)))) {
                return line.substring(0, i);
            }
        }
        return line;
    }

    private static String scalar(String value) {
        if (value.length() >= 2 && value.charAt(0) == '\'' && value.endsWith("'")) {
            // Single-quoted text has no backslash escapes; only '' is folded, so 'it''s' gives
            // it's.
            return value.substring(1, value.length() - 1).replace("''", "'");
        }
        if (value.length() < 2 || value.charAt(0) != '"' || !value.endsWith("\"")) return value;
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < value.length() - 1; i++) {
            char c = value.charAt(i);
            // The i + 2 bound lets a backslash directly before the closing quote be copied
            // literally; \n and \t become control characters, and any other escaped character,
            // such as a quote or a backslash, is kept as itself.
            if (c == '\\' && i + 2 < value.length()) {
                char next = value.charAt(++i);
                out.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
