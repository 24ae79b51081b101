/*
 * Reads files bundled in the APK's assets through the context's AssetManager, as text lines, as
 * bytes, or only to test that they open. Every method closes its stream and turns an IOException
 * into a fallback value instead of throwing.
 */
package com.raldenor.txsdk.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class AssetFileUtils {

    /**
     * Reads an asset text file (UTF-8) line by line.
     *
     * @return the lines without their line ends, or defaultList when the asset cannot be read
     */
    public static ArrayList<String> readFileToString(Context context, String path, ArrayList<String> defaultList) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path), StandardCharsets.UTF_8));
            // An empty asset gives an empty list, not defaultList.
            ArrayList<String> lines = new ArrayList<String>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            MyLogger.w("读取assets文件失败:" + path);
            // An error partway through discards the lines read so far; defaultList is returned as
            // given, even if it is null.
            return defaultList;
        } finally {
            FileUtils.close(reader);
        }
    }

    /**
     * @return the asset's bytes, null when it does not exist or cannot be read
     */
    public static byte[] readFile(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return FileUtils.readInputSteam(in);
        } catch (IOException e) {
            return null;
        } finally {
            FileUtils.close(in);
        }
    }

    public static boolean isAssetsFileExist(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            FileUtils.close(in);
        }
    }
}
