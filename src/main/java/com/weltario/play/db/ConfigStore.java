/*
 * init must run before getInstance, which returns null until then, and each init replaces the
 * store. A table reads and writes one bean class through the provider under the key class name,
 * slash, id, so PayConfig row "1" is "com.weltario.play.bean.PayConfig/1".
 */
package com.weltario.play.db;

import android.content.Context;

import com.google.gson.Gson;
import com.weltario.play.utils.AppConfigProvider;

import java.lang.reflect.Field;

/**
 * 配置存储: one row per bean class and id, kept as JSON in the app's storage, so a row saved
 * before is read again after the SDK starts anew.
 */
public class ConfigStore {
    private static ConfigStore mConfigStore;
    private final AppConfigProvider provider;
    private final Gson gson = new Gson();

    private ConfigStore(AppConfigProvider provider) {
        this.provider = provider;
    }

    public static void init(Context context, AppConfigProvider provider) {
        mConfigStore = new ConfigStore(provider);
    }

    public static ConfigStore getInstance() {
        return mConfigStore;
    }

    /**
     * Each call makes a new lightweight Table that shares this store's provider and Gson; nothing
     * is cached.
     */
    public <T> Table<T> table(Class<T> type) {
        return new Table<T>(type);
    }

    public class Table<T> {
        private final Class<T> type;

        Table(Class<T> type) {
            this.type = type;
        }

        /** The row with this id, or null when none was saved. */
        public T get(String id) {
            String json = provider.read(type.getName() + "/" + id);
            // Fields missing from the saved JSON keep their defaults, so a field renamed since the
            // save reads back empty.
            return json == null ? null : gson.fromJson(json, type);
        }

        /** Saves the row under the value of its field {@code id}, replacing the row saved before. */
        public void save(T row) {
            try {
                // getDeclaredField looks only at the class itself, so an id inherited from a
                // superclass is not found and save throws.
                Field idField = type.getDeclaredField("id");
                idField.setAccessible(true);
                provider.write(type.getName() + "/" + idField.get(row), gson.toJson(row));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type.getName() + " has no id field", e);
            }
        }
    }
}
