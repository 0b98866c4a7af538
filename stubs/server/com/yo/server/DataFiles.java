// Part of the stand-in for Yo's backend server: reads its data files (the tag list, the banner ads and their pictures).
package com.yo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The server's data files live in stubs/server/data. They are read by path: the system property
 * yo.server.data names the folder, by default "stubs/server/data" under the working directory
 * (the project root, where Maven runs the tests).
 */
final class DataFiles {
    static final String PROPERTY = "yo.server.data";
    static final String DEFAULT_DIR = "stubs/server/data";

    private DataFiles() {
    }

    static Path dir() {
        return Paths.get(System.getProperty(PROPERTY, DEFAULT_DIR));
    }

    /** A data file holding a JSON array. */
    static JsonArray array(String name) {
        return JsonParser.parseString(new String(bytes(name), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    static byte[] bytes(String name) {
        Path file = dir().resolve(name);
        try {
            return Files.readAllBytes(file);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the server data file " + file.toAbsolutePath()
                    + " (the folder is the system property " + PROPERTY + ", by default " + DEFAULT_DIR
                    + " under the working directory)", e);
        }
    }
}
