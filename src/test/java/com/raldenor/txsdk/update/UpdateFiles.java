/*
 * Writes files under a temporary directory in target that the harness server serves. The directory
 * is created on first use and shared by every later call in the JVM. xml wraps a body in <update>
 * and writes it to update/android/version.xml. file creates parent folders and overwrites any
 * earlier content. URL is the server root.
 */
package com.raldenor.txsdk.update;

import com.raldenor.txsdk.AppHarness;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The stand-in's root of a test's own: the version XML at AUTO_UPDATE_URL and the files it names. */
public final class UpdateFiles {

    public static final String URL = "http://127.0.0.1:" + AppHarness.PORT + "/";
    /**
     * Static, so every test in the JVM writes to the same root.
     */
    private static File root;

    public static void xml(String body) throws IOException {
        file("update/android/version.xml", ("<update>" + body + "</update>").getBytes());
    }

    public static void file(String path, byte[] bytes) throws IOException {
        if (root == null) {
            root = Files.createTempDirectory(new File("target").toPath(), "srv").toFile();
            AppHarness.server(root);
        }
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}
