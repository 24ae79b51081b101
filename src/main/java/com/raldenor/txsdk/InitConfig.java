/*
 * Reads key/value settings from the UTF-8 config.properties asset once, on first access, and
 * caches them statically for every later lookup.
 */
package com.raldenor.txsdk;

import com.raldenor.txsdk.utils.MyLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 包内配置：assets/config.properties (UTF-8)，首次读取时加载一次。
 */
public class InitConfig {

    private static final String CONFIG_FILE = "config.properties";

    static Properties settings;

    public static String getSetting(String key) {
        return load().getProperty(key);
    }

    /**
     * Synchronized so racing first calls load only once; needs base.context, which
     * attachBaseContext sets. A read failure is logged and whatever was loaded is cached, so it is
     * never retried and missing keys return null.
     */
    private static synchronized Properties load() {
        if (settings == null) {
            Properties props = new Properties();
            try (InputStream in = RaldenorSDK.ins().base.context.getAssets().open(CONFIG_FILE);
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                props.load(reader);
            } catch (IOException e) {
                MyLogger.e("读取配置文件失败:" + CONFIG_FILE + " " + e.getMessage());
            }
            settings = props;
        }
        return settings;
    }
}
