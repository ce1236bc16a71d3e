/*
 * Builds URLs against the server_url string resource and runs blocking HttpURLConnection requests,
 * so callers must call it off the main thread. download writes a 200 answer to a file and returns
 * whatever code came back. get and post read a 200 body into a UTF-8 string and throw IOException
 * on any other code. Each method disconnects its connection when done.
 */
package com.solrodex.smap.api;

import android.content.Context;

import com.solrodex.sgp.SgpSessionInfo;
import com.solrodex.smap.utils.ResourceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Requests to the app's server, whose address is the string resource server_url. Paths and URLs
 * from the data are resolved against it.
 */
public final class ServerApi {

    private ServerApi() {
    }

    public static URL url(Context context, String path) throws IOException {
        // The path is resolved by URL rules: a base ending in /app/ with path data/all.json gives
        // /app/data/all.json, a base without the trailing slash drops its last segment, and a full
        // URL in path replaces the base.
        return new URL(new URL(new ResourceHelper(context).getString("server_url")), path);
    }

    /** Saves the answer into file when it is 200; returns the HTTP code. */
    public static int download(URL url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // Parent folders are created first and the copy overwrites an older file; a
                // non-200 answer leaves any existing file untouched.
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return code;
        } finally {
            connection.disconnect();
        }
    }

    /** The body of a 200 answer to a GET. */
    public static String get(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        return read(connection);
    }

    /** POSTs the names and values, with the session's user id, as a form; the body of a 200 answer. */
    public static String post(Context context, String path, String... namesAndValues) throws IOException {
        StringBuilder form = new StringBuilder("userId=")
                .append(URLEncoder.encode(SgpSessionInfo.getInstance(context).getUserId(), "UTF-8"));
        // Pairs are read two at a time, so an odd last name with no value is dropped:
        // ("a","1","b") gives userId=…&a=1. Names go in unencoded and values are URL-encoded.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            form.append('&').append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(namesAndValues[i + 1]), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) url(context, path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any code other than 200 becomes an IOException naming the code, so callers see
                // server errors only as exceptions.
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
