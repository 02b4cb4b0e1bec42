/*
 * Holds one shared Gson that pretty-prints and leaves characters such as < and & unescaped, and
 * reads a whole file as UTF-8 into a JSON tree.
 */
package com.brisalio.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shared Gson instance and JSON file reading for BrisaLio's config and archive files.
 */
public final class JsonUtil {
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private JsonUtil() {
    }

    public static JsonElement readJson(File file) throws IOException {
        // try-with-resources closes the stream even when parsing fails. Malformed JSON comes out
        // as Gson's unchecked exception, not as IOException.
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        }
    }
}
