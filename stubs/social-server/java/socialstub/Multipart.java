// multipart/form-data bodies, as common.util.upload.UploadHelper posts them: text fields and one or more files.
package socialstub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Walks the body from boundary to boundary. A named part with a filename goes to files, and its
 * filename goes under "name.filename"; any other named part goes to fields as UTF-8 text. A
 * repeated name replaces the earlier entry.
 */
final class Multipart {
    private Multipart() {
    }

    /** Splits the body at the boundary named in the content type; text parts go to fields, file parts to files. */
    static void parse(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundaryText = contentType.substring(at + 9).trim();
        if (boundaryText.startsWith("\"")) {
            boundaryText = boundaryText.substring(1, boundaryText.indexOf('"', 1));
        }
        byte[] boundary = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length;
            if (headersStart + 2 <= body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                return;
            }
            headersStart += 2; // CRLF after the boundary
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) {
                return;
            }
            int next = indexOf(body, boundary, headersEnd + 4);
            if (next < 0) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    files.put(name, content);
                    fields.put(name + ".filename", filename);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length();
        return headers.substring(from, headers.indexOf('"', from));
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
