package com.weltario.play.support;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's texts by key, read from the resource /nuts_lang.json ({"en_us": {key: text}, ...}),
 * in NutsSDKConfig's language; English where that language has no text, the key itself where
 * none has one.
 */
public class NutsLangConfig {
    private static NutsLangConfig instance;
    private Map<String, Map<String, String>> texts = new HashMap<>();

    private NutsLangConfig() {
        try (InputStream in = NutsLangConfig.class.getResourceAsStream("/nuts_lang.json")) {
            texts = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, Map<String, String>>>() {
                    }.getType());
        } catch (Exception e) {
            NutsLogger.w("nuts_lang.json: " + e);
        }
    }

    public static synchronized NutsLangConfig getInstance() {
        if (instance == null) {
            instance = new NutsLangConfig();
        }
        return instance;
    }

    public String findMessage(String key) {
        Map<String, String> lang = texts.get(NutsSDKConfig.getLanguage());
        if (lang != null && lang.get(key) != null) {
            return lang.get(key);
        }
        Map<String, String> english = texts.get("en_us");
        if (english != null && english.get(key) != null) {
            return english.get(key);
        }
        return key;
    }
}
