package com.sydalio.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import io.github.inflationx.viewpump.ViewPump;

/**
 * The SDK's core: loads the translations at start, looks strings up in the TranslationCache,
 * syncs with the translation server and localizes menus and the views of the current activity.
 * The server's address comes from the system property "sydalio.server" (for example
 * http://host:port); without it no sync is made and the bundled settings stay in use.
 */
final class SydalioCore {

    private static final SydalioCore instance = new SydalioCore();
    /** Groups synced when sync is given none; the bundled settings fill "main". */
    private static final String[] DEFAULT_GROUPS = {"main"};
    /** How often loadContext looks for an activity before it gives up. */
    private static final int MAX_LOAD_LEVEL = 3;

    volatile boolean loaded = false;
    boolean enabled = false;
    boolean useBackgroundThreads = true;
    /** Shows draft values instead of values; switched with the PIN dialog. */
    volatile boolean draftModeEnabled = false;
    Resources resources;
    TranslationCache cache;
    private Context appContext;
    private WeakReference<Context> currentContext = new WeakReference<>(null);

    static SydalioCore getInstance() {
        return instance;
    }

    /**
     * Reads the device info and the bundled settings, then registers the interceptors that
     * translate at inflation. loaded is set even when loading fails, so init never waits forever.
     */
    static void loadInternal(SydalioCore core, Context context) {
        try {
            core.appContext = context;
            core.resources = context.getResources();
            // DeviceInfo first: TranslationCache reads the preferences it opens.
            new DeviceInfo(context);
            core.enabled = DeviceInfo.isEnabled();
            core.cache = new TranslationCache(context);
            ViewPump.init(ViewPump.builder()
                    .addInterceptor(new ResourceTextInterceptor())
                    .addInterceptor(new ToolbarTitleInterceptor())
                    .addInterceptor(new MenuLocalizationInterceptor())
                    .build());
        } finally {
            core.loaded = true;
        }
    }

    /**
     * Re-translates the views of the given activity and rebuilds its options menu. Without an
     * activity it tries the current one later, up to MAX_LOAD_LEVEL times.
     */
    static void loadContext(SydalioCore core, Context context, int level) {
        if (context instanceof Activity) {
            core.updateContext(context);
            core.localizeViews(((Activity) context).getWindow().getDecorView());
            core.refreshDraftMenu();
        } else if (level < MAX_LOAD_LEVEL) {
            new Handler(Looper.getMainLooper()).postDelayed(new ActivityLoadRunnable(core, level), 500);
        }
    }

    static String getResourceString(Object context, int resId) {
        return ((Context) context).getString(resId);
    }

    static boolean isKindOf(Class<?> type, String simpleName) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(simpleName))
                return true;
        }
        return false;
    }

    void runInBackground(Runnable runnable) {
        if (useBackgroundThreads)
            new Thread(runnable, "Sydalio").start();
        else
            runnable.run();
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }

    void updateContext(Context context) {
        currentContext = new WeakReference<>(context);
    }

    /** After a locale change: picks up the new language and re-translates the current screen. */
    void reload() {
        DeviceInfo.updateCurrentLanguage();
        resources = appContext.getResources();
        runOnMainThread(new ContextLoadRunnable(this, currentContext.get()));
    }

    /**
     * The translation of the string resource, looked up by its entry name and then by key; a
     * string missing from the cache falls back to the app's own resource.
     */
    String getString(int resId, String key) {
        String value = lookup(resources.getResourceEntryName(resId));
        if (value == null && key != null && key.length() > 0)
            value = lookup(key);
        return value != null ? value : resources.getString(resId);
    }

    /**
     * Fills named placeholders such as {name} from a Map argument, other arguments as with
     * String.format.
     */
    String getFormattedString(int resId, String key, Object... args) {
        String text = getString(resId, key);
        if (args.length == 1 && (args[0] == null || args[0] instanceof Map)) {
            if (args[0] != null) {
                for (Map.Entry<?, ?> arg : ((Map<?, ?>) args[0]).entrySet())
                    text = text.replace("{" + arg.getKey() + "}", String.valueOf(arg.getValue()));
            }
            return text;
        }
        return String.format(text, args);
    }

    /**
     * Translates a key or a string resource's entry name; what is neither stays as it is.
     */
    String translate(String text, String key) {
        String value = lookup(text);
        if (value == null && key != null && key.length() > 0)
            value = lookup(key);
        if (value != null)
            return value;
        int id = text != null ? resources.getIdentifier(text, "string", appContext.getPackageName()) : 0;
        return id != 0 ? resources.getString(id) : text;
    }

    /**
     * The cached text for the device's locale tag, else for its language; in draft mode a draft
     * wins over the value. Null when neither has a non-empty text.
     */
    private String lookup(String name) {
        if (cache == null || name == null)
            return null;
        for (String language : new String[]{DeviceInfo.localeTag, DeviceInfo.languageCode}) {
            if (language == null || !cache.hasLanguage(language))
                continue;
            TranslationCache.CacheEntry entry = cache.getEntry(name, language);
            if (entry == null)
                continue;
            if (draftModeEnabled && entry.draft.length() > 0)
                return entry.draft;
            if (entry.value.length() > 0)
                return entry.value;
        }
        return null;
    }

    /**
     * Sets the titles that sydalio_meta.xml names for the menu's items. An options menu also gets
     * the draft mode entry when the settings allow draft mode.
     */
    void localizeMenu(int menuRes, Menu menu, boolean optionsMenu) {
        String menuName = resources.getResourceEntryName(menuRes);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            MenuModel model;
            try {
                model = DeviceInfo.store.findMenuMeta(menuName, resources.getResourceEntryName(item.getItemId()));
            } catch (Resources.NotFoundException e) {
                continue;
            }
            if (model == null)
                continue;
            if (model.title != null)
                item.setTitle(translate(model.title, null));
            if (model.titleCondensed != null)
                item.setTitleCondensed(translate(model.titleCondensed, null));
        }
        if (optionsMenu && cache != null && cache.draftModeEnabled && menu.findItem(R.id.SYDALIO_GLOBAL) == null) {
            menu.add(Menu.NONE, R.id.SYDALIO_GLOBAL, Menu.NONE, "Draft Mode")
                    .setOnMenuItemClickListener(new DraftMenuController(this));
        }
    }

    /** Rebuilds the current activity's options menu, which holds the draft mode entry. */
    void refreshDraftMenu() {
        Context context = currentContext.get();
        if (context instanceof Activity)
            ((Activity) context).invalidateOptionsMenu();
    }

    /** Sets again the texts and hints that setTextResource and setHintResource tagged. */
    private void localizeViews(View view) {
        if (view instanceof TextView) {
            Object text = view.getTag(R.id.SYDALIO_TEXT_STRINGID_KEY);
            Object hint = view.getTag(R.id.SYDALIO_HINT_STRINGID_KEY);
            if (text != null)
                ((TextView) view).setText(translate((String) text, null));
            if (hint != null)
                ((TextView) view).setHint(translate((String) hint, null));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                localizeViews(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Asks the server for the groups newer than the cached ones, for the given languages (by
     * default the cached ones and the device's), stores them and re-translates the current
     * screen. The callback, if any, gets whether the server answered.
     */
    void sync(String[] groups, String[] languages, final LoadCallback callback) {
        final String[] syncGroups = groups != null ? groups : DEFAULT_GROUPS;
        final Collection<String> syncLanguages = new HashSet<>();
        if (languages != null) {
            syncLanguages.addAll(Arrays.asList(languages));
        } else {
            syncLanguages.addAll(cache.availableLanguages);
            syncLanguages.add(DeviceInfo.languageCode);
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final boolean synced = syncNow(syncGroups, syncLanguages);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        new ContextLoadRunnable(SydalioCore.this, currentContext.get()).run();
                        if (callback != null)
                            callback.onResult(synced);
                    }
                });
            }
        });
    }

    private boolean syncNow(String[] groups, Collection<String> languages) {
        try {
            JSONObject request = deviceRequest().put("__v", cache.version);
            JSONObject versions = new JSONObject();
            for (String language : languages) {
                JSONObject groupVersions = new JSONObject();
                for (String group : groups) {
                    // In draft mode every group is asked for, as parseResponse then rewrites all.
                    groupVersions.put(group, draftModeEnabled ? -1 : cache.getGroupVersion(group, language));
                }
                versions.put(language, groupVersions);
            }
            HttpURLConnection connection = post("/sync", request.put("groups", versions));
            if (connection == null || connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            return cache.parseResponse(new ResponseReader(connection.getInputStream()));
        } catch (IOException | JSONException e) {
            SydalioLog.error("Error 130 - Sync failed. %s", e.getLocalizedMessage(), e);
            return false;
        }
    }

    /** Asks the server whether the PIN switches draft mode; called off the main thread. */
    boolean checkDraftPin(String pin) {
        try {
            HttpURLConnection connection = post("/draft", deviceRequest().put("pin", pin));
            return connection != null && connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException | JSONException e) {
            SydalioLog.error("Error 131 - PIN check failed. %s", e.getLocalizedMessage(), e);
            return false;
        }
    }

    private JSONObject deviceRequest() throws JSONException {
        return new JSONObject()
                .put("appId", cache.appId)
                .put("deviceId", DeviceInfo.deviceId)
                .put("deviceModel", DeviceInfo.deviceModel)
                .put("osVersion", DeviceInfo.osVersion)
                .put("appVersion", DeviceInfo.appVersion)
                .put("platform", DeviceInfo.platform)
                .put("packageName", DeviceInfo.packageName)
                .put("languageCode", DeviceInfo.languageCode)
                .put("localeTag", DeviceInfo.localeTag)
                .put("trusted", DeviceInfo.trusted)
                .put("screenWidth", DeviceInfo.screenWidth)
                .put("screenHeight", DeviceInfo.screenHeight)
                .put("sdkVersion", AppLocalizer.getVersion());
    }

    /**
     * Posts the JSON body, signed with the app's apiSecret; null when no server is set.
     */
    private HttpURLConnection post(String path, JSONObject body) throws IOException {
        String server = System.getProperty("sydalio.server");
        if (server == null) {
            SydalioLog.info("No translation server set (system property sydalio.server).");
            return null;
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("X-Sydalio-Signature", DeviceInfo.hmacSha256Hex(body.toString(), cache.apiSecret));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
        return connection;
    }

    /**
     * The draft mode entry of an options menu: opens the PIN dialog on the current activity.
     */
    static final class DraftMenuController implements MenuItem.OnMenuItemClickListener {
        final SydalioCore core;

        DraftMenuController(SydalioCore core) {
            this.core = core;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Context context = core.currentContext.get();
            if (context instanceof Activity)
                new DraftDialogRunnable(this, (Activity) context).run();
            return true;
        }
    }
}
