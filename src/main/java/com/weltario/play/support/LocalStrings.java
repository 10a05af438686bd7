/*
 * Holds the SDK's display texts in one process-wide map; load fills it from the asset file and
 * getString reads it, both under the instance lock. Until load has run, or when the file can't be
 * read, every lookup returns its own key.
 */
package com.weltario.play.support;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：SDK 文字. Texts by key from assets/nuts_strings.txt, one "key<TAB>text" line each (UTF-8).
 * One English file serves every language. A key without a text is returned as it is.
 */
public class LocalStrings {
    private static final LocalStrings mLocalStrings = new LocalStrings();
    private final Map<String, String> texts = new HashMap<String, String>();

    public static LocalStrings getInstance() {
        return mLocalStrings;
    }

    /** Reads the texts file once; NutsGameUtils.initLanguage calls it. */
    public synchronized void load(Context context) {
        // A non-empty map means an earlier load already read texts, so later calls return at once;
        // a failed or empty read leaves the map empty, and the next call tries again.
        if (!texts.isEmpty()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("nuts_strings.txt"), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                // Lines with no tab, or with the tab first (an empty key), are skipped; the text
                // keeps everything after the first tab, further tabs included.
                if (tab > 0) {
                    texts.put(line.substring(0, tab), line.substring(tab + 1));
                }
            }
            reader.close();
        } catch (IOException e) {
            NutsLogger.w(e.toString());
        }
    }

    public synchronized String getString(String key) {
        String text = texts.get(key);
        return text == null ? key : text;
    }
}
