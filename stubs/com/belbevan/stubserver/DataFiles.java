// Stand-in for the app's REST server (not served here): loads the data files it serves (catalogs, news feed, weather) from data/.
package com.belbevan.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads data/NAME as a class-path resource beside this class. When the resource was not copied to
 * the class path, the source tree's stubs/com/belbevan/stubserver/data/NAME is looked for above the
 * class location and then under the working directory.
 */
final class DataFiles {

    private static final String SOURCE_DIR = "stubs/com/belbevan/stubserver/data/";
    private static final Map<String, String> CACHE = new HashMap<>();

    private DataFiles() {
    }

    static synchronized String text(String name) {
        String text = CACHE.get(name);
        if (text == null) {
            try (InputStream in = open(name)) {
                if (in == null) {
                    throw new IllegalStateException("Missing data file " + name);
                }
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("Unreadable data file " + name, e);
            }
            CACHE.put(name, text);
        }
        return text;
    }

    static JsonElement json(String name) {
        return JsonParser.parseString(text(name));
    }

    private static InputStream open(String name) throws IOException {
        final InputStream resource = DataFiles.class.getResourceAsStream("data/" + name);
        if (resource != null) {
            return resource;
        }
        final CodeSource codeSource = DataFiles.class.getProtectionDomain().getCodeSource();
        if (codeSource != null && codeSource.getLocation() != null && "file".equals(codeSource.getLocation().getProtocol())) {
            try {
                for (File dir = new File(new URL(codeSource.getLocation(), ".").toURI()); dir != null; dir = dir.getParentFile()) {
                    final File file = new File(dir, SOURCE_DIR + name);
                    if (file.isFile()) {
                        return new FileInputStream(file);
                    }
                }
            } catch (Exception e) {
                // fall through to the working directory
            }
        }
        final File file = new File(System.getProperty("user.dir"), SOURCE_DIR + name);
        return file.isFile() ? new FileInputStream(file) : null;
    }
}
