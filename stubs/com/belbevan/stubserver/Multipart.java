// Stand-in for the app's REST server (not served here): reads the multipart/form-data bodies of POST and PUT /api/account.
package com.belbevan.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a multipart/form-data body (as Retrofit's MultipartTypedOutput or curl -F write it) into
 * its named parts.
 */
final class Multipart {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(\"?)([^\";]+)\\1");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    static final class Part {
        String name;
        /** Null for a plain field; a file part carries its file name. */
        String filename;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private Multipart() {
    }

    /**
     * Null when the content type is not multipart or names no boundary.
     */
    static Map<String, Part> parse(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        final Matcher m = BOUNDARY.matcher(contentType);
        if (!m.find()) {
            return null;
        }
        final byte[] delimiter = ("--" + m.group(2)).getBytes(StandardCharsets.ISO_8859_1);
        final Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after a delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineBreak(body, start);
            final int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            // The line break before the next delimiter belongs to the delimiter.
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            final Part part = readPart(body, start, end);
            if (part != null) {
                parts.put(part.name, part);
            }
            pos = next;
        }
        return parts;
    }

    private static Part readPart(byte[] body, int start, int end) {
        final int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headersEnd < 0 || headersEnd > end) {
            return null;
        }
        final Part part = new Part();
        final String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
        for (String line : headers.split("\r\n")) {
            final String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                final Matcher name = NAME.matcher(line);
                if (name.find()) {
                    part.name = name.group(1);
                }
                final Matcher filename = FILENAME.matcher(line);
                if (filename.find()) {
                    part.filename = filename.group(1);
                }
            } else if (lower.startsWith("content-type:")) {
                part.contentType = line.substring("content-type:".length()).trim();
            }
        }
        if (part.name == null) {
            return null;
        }
        final int dataStart = headersEnd + 4;
        part.data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, part.data, 0, part.data.length);
        return part;
    }

    private static int skipLineBreak(byte[] body, int pos) {
        if (pos < body.length && body[pos] == '\r') {
            pos++;
        }
        if (pos < body.length && body[pos] == '\n') {
            pos++;
        }
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
