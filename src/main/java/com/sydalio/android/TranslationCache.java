/*
 * Keeps one SQLite store per language for translation entries and group versions, filled from a
 * bundled settings archive and from streamed server responses. The constructor calls loadSettings,
 * which unpacks the archive into a private directory, reads app.sydalio and reconciles its __v
 * with a version kept in SharedPreferences. applySettings then writes the bundled entries and
 * fills the language list. Lookups go through openLanguageCache, which opens stores lazily and
 * creates a database file only for writes. Write calls run inside a transaction while the caller
 * holds the store's monitor. When a lookup hits a corrupt database, resetCache wipes the directory
 * and reloads the settings, at most three times over the object's life.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields below have package access; they are filled by loadSettings, applySettings and
 * parseResponse.
 */
class TranslationCache {

    /**
     * Storage for one language's entries and group versions. Write calls go between
     * beginWriteTransaction and commitWriteTransaction (or rollbackWriteTransaction, which drops
     * them), with callers holding the store's monitor.
     * Lookups throw SydalioException only for a corrupt database.
     */
    private interface CacheStore
    {
        void beginWriteTransaction();
        void createOrUpdateGroup(String name, int version);
        void createOrUpdateEntry(String key, String value, String draft);
        void commitWriteTransaction();
        void rollbackWriteTransaction();
        CacheEntry entryForKey(String key) throws SydalioException;
        String entryValueForKey(String key) throws SydalioException;
        int getGroupVersion(String name) throws SydalioException;
        boolean isClosed();
    }

    /**
     * Returned by getEntry and holds only the value and the draft, because the key argument is not
     * kept. A SQL NULL column arrives here as an empty string, not as null.
     */
    final class CacheEntry
    {
        CacheEntry(String key, String value, String draft)
        {
            this.value = value;
            this.draft = draft;
        }

        String value;
        String draft;
    }


    
    /**
     * Holds one store per language code. openLanguageCache creates the stores lazily while holding
     * this map's monitor, and resetCache empties the map.
     */
    HashMap<String, CacheStore> languageCaches;
    /**
     * This is cacheDir joined with appId; every language database lives here, and the language
     * list is built from the file names in it.
     */
    String appDirPath;
    /**
     * Has one %s for the language code, so "de" gives appDirPath + "/de.sqlite".
     */
    String databasePathPattern;
    String baseLanguage;
    String appId;
    String apiSecret;
    /**
     * Settings version, -1 until settings are read; parseResponse takes the server's settings
     * fields only when the response __v is higher.
     */
    int version;
    /**
     * Reset to false at the start of each loadSettings and set again from the settings.
     */
    boolean collectMissingEnabled;
    boolean draftModeEnabled;
    /**
     * Set once app.sydalio is found, even if parsing it fails later; nothing here sets it back to
     * false.
     */
    boolean settingsLoaded = false;

    Context context;
    /**
     * Language codes taken from the database file names in appDirPath; hasLanguage answers from
     * this set alone.
     */
    HashSet<String> availableLanguages;

    /**
     * Counts resetCache runs over the object's whole life and is never reset, so at most three
     * resets happen in total.
     */
    private int retryCount = 0;

    /**
     * Private app directory set in each loadSettings; the archive is unpacked here and resetCache
     * wipes it.
     */
    private File cacheDir;
    /**
     * SharedPreferences key per app id, for example "settingsFileVersionabc" for appId "abc"; it
     * holds the highest settings __v seen.
     */
    private static String settingsVersionKeyFormat = "settingsFileVersion%s";

    /**
     * With a null context the object stays empty: no maps are created and no settings are loaded.
     * loadSettings(true) may already open language stores through applySettings.
     */
    TranslationCache(Context ctx)
    {
        if (ctx == null)
            return;

        context = ctx;
        languageCaches = new HashMap<String, TranslationCache.CacheStore>();
        availableLanguages = new HashSet<String>();

        loadSettings(true);
        
        // ArchiveUnpacker.lastStatus is static, so it reflects the most recent unpack, including
        // the reload that loadSettings nests when the settings version rose.
        if (ArchiveUnpacker.lastStatus != ArchiveUnpacker.UnpackStatus.OK) {
            return;
        }

        // Check databases, clear if corrupted!
        boolean dataBaseCorrupted = false;
        if (!languageCaches.isEmpty())
        {
            Collection<CacheStore> cacheValues = languageCaches.values();
            
            for( CacheStore store : cacheValues )
            {
                // A store whose database failed to open reports itself closed, and a single such
                // store is enough to wipe and reload everything.
                if( store.isClosed() )
                {
                    dataBaseCorrupted = true;
                    break;
                }
            }
            
            if( dataBaseCorrupted )
            {
                resetCache();
            }
        }
    }

    /**
     * Drops every store reference and every language, deletes the cache directory contents, and
     * rebuilds from the bundled archive by calling loadSettings with remote false. It allows a
     * reset while retryCount is 0, 1 or 2. From then on it returns false and changes nothing.
     */
    private boolean resetCache()
    {
        if( retryCount > 2 )
            return false;
        
        SydalioLog.warn("There was an error with the cached database! Clearing cache and trying again...");
        languageCaches.clear();
        availableLanguages.clear();
        ArchiveUnpacker.clearDirectory(cacheDir.getPath(), true);
        loadSettings(false);
        retryCount++;
        return true;
    }

    /**
     * Reads never create a database: for a language with no file, openLanguageCache returns null
     * and so does this method. On a corrupt database it resets and retries recursively against the
     * newly opened store. The recursion ends when resetCache refuses, and the result is then null.
     */
    final CacheEntry getEntry(String key, String language)
    {
        CacheStore cache = openLanguageCache(language, false);
        
        CacheEntry entry = null;
        if( cache != null )
        {
            synchronized (cache)
            {
                try
                {
                    // The read runs under the store's monitor so it cannot interleave with a write
                    // transaction on the same store.
                    entry = cache.entryForKey(key);
                }
                catch (SydalioException e)
                {
                    if( resetCache() )
                    {
                        entry = getEntry(key, language);
                    }
                }
            }
        }

        return entry;
    }


    /**
     * Returns -1 when the language has no database, the group row is absent, or no resets are
     * left. parseResponse compares this with the server's version, so -1 lets any group version of
     * 0 or higher be written.
     */
    final int getGroupVersion(String groupName, String language)
    {
        CacheStore cache = openLanguageCache(language, false);
        
        int version = -1;
        if( cache != null )
        {
            synchronized (cache)
            {
                try
                {
                    version = cache.getGroupVersion(groupName);
                }
                catch (SydalioException e)
                {
                    if( resetCache() )
                    {
                        version = getGroupVersion(groupName, language);
                    }
                }
            }
        }

        return version;
    }

    /**
     * remote only reaches ArchiveUnpacker.unpack: the constructor passes true, and resetCache and
     * the version reload pass false. The steps are: choose the settings name, find and unpack the
     * archive into cacheDir, read app.sydalio, reconcile its __v, then apply its fields and
     * bundled entries.
     */
    private void loadSettings(boolean remote) {
        final String settingsRefName = "sydalio_settings";
        String settingsFileName = settingsRefName;

        // These defaults are restored on every load, so an early return leaves version at -1 and
        // both flags off rather than values from a previous load.
        version = -1;
        collectMissingEnabled = false;
        draftModeEnabled = false;

        cacheDir = context.getDir("Sydalio", Context.MODE_PRIVATE);

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        try
        {
            final PackageManager pm = context.getPackageManager();
            final ApplicationInfo appInf = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInf.metaData != null) {
                // getString yields null when the meta-data key is absent, and the null check below
                // then falls back to sydalio_settings.
                settingsFileName = appInf.metaData.getString("SydalioSettingsFilename");
                if (settingsFileName != null) {
                    SydalioLog.info("Sydalio Setting found : %s value : %s", "SydalioSettingsFilename", settingsFileName);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure in the meta-data lookup falls back to the default name below.
            SydalioLog.debug("Error getting SettingsFile name. %s", e.getMessage());
            settingsFileName = null;
        }

        if (settingsFileName == null) {
            settingsFileName = settingsRefName;
        }
        InputStream stream;
        // Lookup order for the settings archive is a raw resource with the configured name, then
        // the asset "<name>.sydalio", then the Flutter asset path, which always uses the default
        // name sydalio_settings.
        int id = context.getResources().getIdentifier(settingsFileName, "raw", context.getPackageName());

        // getIdentifier returns 0 when no raw resource of that name exists, and only then are the
        // assets tried.
        if (id == 0) {
            SydalioLog.debug("Error 107 - Could not find %s file in raw folder!", settingsFileName);
            try {
                AssetManager am = context.getAssets();
                // With the default name this opens the asset "sydalio_settings.sydalio".
                stream = am.open(settingsFileName + ".sydalio");
            } catch (IOException e) {
                try {
                    AssetManager am = context.getAssets();
                    // check for flutter asset
                    stream = am.open("flutter_assets/assets/" + settingsRefName + ".sydalio");
                } catch (IOException ex) {
                    // Both asset lookups failed, so nothing is unpacked and settingsLoaded is left
                    // as it was.
                    SydalioLog.error("Error 108 - Could not find %s file!", settingsFileName);
                    return;
                }
            }
        } else {
            stream = context.getResources().openRawResource(id);
        }

        // Unpacks the archive stream into cacheDir; app.sydalio is expected in the root of that
        // directory.
        boolean unpackSucceeded = ArchiveUnpacker.unpack(cacheDir.getPath(), stream, remote);
        if (!unpackSucceeded)
        {

            // A failed unpack clears the cache directory. Only OUT_OF_MEMORY stops here; other
            // statuses go on to the app.sydalio check below.
            ArchiveUnpacker.clearDirectory(cacheDir.getPath(), true);

            switch (ArchiveUnpacker.lastStatus) {
                case ARCHIVE_ERROR:
                    SydalioLog.error("Error 103p - Archive Error");
                    break;
                case OUT_OF_MEMORY:
                    SydalioLog.error("Error 103a - Settingsfile could not be successfully unpacked, no memory left.");
                    return;
                default:
                    // Do nothing
            }



        }

        // A failed unpack has already cleared the directory, so it also ends here with Error 109
        // unless it stopped at OUT_OF_MEMORY.
        File settingsFile = new File(cacheDir.getAbsolutePath() + File.separator + "app.sydalio");
        if (!settingsFile.exists()) {
            SydalioLog.error("Error 109 - Sydalio settings file missing or outdated! Please download the settings file for your app from the dashboard.");
            return;
        }
        // Marked as loaded once app.sydalio exists, before its contents are read or parsed.
        settingsLoaded = true;

        String settingsJson;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(settingsFile);

            // Reads the whole file in 1024-char chunks with the platform default charset; read
            // returns -1 at the end of the stream, which ends the loop.
            BufferedReader is = new BufferedReader(new InputStreamReader(fis));
            final StringBuffer buffer = new StringBuffer();
            final char[] read = new char[1024];
            int len;
            while ((len = is.read(read)) > 0) {
                buffer.append(read, 0, len);
            }
            settingsJson = buffer.toString();
        }
        catch (FileNotFoundException e)
        {
            SydalioLog.error("Error 111 - Error reading Settings File. %s", e.getLocalizedMessage(), e);
            return;
        }
        catch (IOException e)
        {
            SydalioLog.error("Error 110 - Error reading Settings File. %s", e.getLocalizedMessage(), e);
            return;
        }
        finally{
            // Only the underlying file stream is closed; the reader wrappers around it are not
            // closed separately.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }

        try
        {
            JSONObject jsonObj = new JSONObject(settingsJson);

            // appId is read first because it names both the preference key and the per-app
            // directory.
            appId = jsonObj.getString("_id");
            // The default of -1 means the first load for any app id always counts as newer.
            int storedSettingsFileVersion = DeviceInfo.preferences.getInt(String.format(settingsVersionKeyFormat, appId), -1);
            int newSettingsFileVersion = jsonObj.getInt("__v");
            SydalioLog.debug(String.format("storedSettingsFileVersion = %s, newSettingsFileVersion = %s", storedSettingsFileVersion, newSettingsFileVersion));

            // When the file version is newer, it is stored and the whole load restarts with remote
            // false. Example: stored -1 and file __v 5 store 5 and reload. In the reload, 5 < 5 is
            // false, so parsing goes on there, after the archive has been unpacked again.
            if(storedSettingsFileVersion < newSettingsFileVersion) {
                final SharedPreferences.Editor editor = DeviceInfo.preferences.edit();
                editor.putInt(String.format(settingsVersionKeyFormat, appId), newSettingsFileVersion);
                editor.commit();
                loadSettings(false);
                return;
            }

            // apiSecret is required here: a missing key throws JSONException, and then
            // applySettings is skipped.
            apiSecret = jsonObj.getString("apiSecret");

            appDirPath = cacheDir.getAbsolutePath()+"/"+appId;
            databasePathPattern = appDirPath+"/%s.sqlite";
            // The boolean result is ignored; a false return keeps any fields set before the one
            // that failed.
            applySettings(jsonObj);

        }
        catch (JSONException e) {
            SydalioLog.error("Error 112 - Could not parse Settings File. %s", e.getLocalizedMessage(), e);
        }

        // Also runs after a JSON failure. appDirPath then still holds the value from an earlier
        // load, or null if there was none.
        databasePathPattern = appDirPath+"/%s.sqlite";
    }

    
    /**
     * Returns the cached store for a language and creates it on first use. For reads a store is
     * created only when its file exists, so an unknown language gives null and no empty file is
     * made. For writes, SQLite creates the file. A store whose database failed to open is still
     * cached, and it then reports isClosed.
     */
    private CacheStore openLanguageCache(String language, boolean forWrite)
    {
        CacheStore cache = languageCaches.get(language);
        if( cache == null )
        {
            // Create
            synchronized (languageCaches)
            {
                // Second lookup inside the lock, so two threads that both missed above do not each
                // create a store for the same language.
                cache = languageCaches.get(language);
                if( cache == null )
                {
                    String path = String.format(databasePathPattern, language);
                    
                    File cacheFile = new File(path);
                    // The condition reduces to forWrite or an existing file.
                    if( forWrite || (!forWrite && cacheFile.exists()) )
                    {
                        cache = new SqliteEntryCache(path);
                        languageCaches.put(language, cache);
                    }
                }
            }
        }

        return cache;
    }


    /**
     * Works like getEntry but returns only the value. It gives null when there is no database or
     * no row, and an empty string for a row whose value is NULL.
     */
    final String getValue(String key, String language)
    {
        CacheStore cache = openLanguageCache(language, false);
        
        String value = null;
        if( cache != null )
        {
            synchronized (cache)
            {
                try
                {
                    value = cache.entryValueForKey(key);
                }
                catch (SydalioException e)
                {
                    if( resetCache() )
                    {
                        value = getValue(key, language);
                    }
                }
            }
        }

        return value;
    }

    final boolean hasLanguage(String language)
    {
        // Answers from availableLanguages only, without touching the file system or opening a
        // store.
        return availableLanguages.contains(language);
    }
    
    /**
     * Applies the parsed settings object in three steps: first the required fields, then the
     * bundled entries per language, then the language list. Each missing required field is logged
     * and returns false at once. An empty object counts as success and changes nothing.
     */
    private boolean applySettings(JSONObject attrs) {

        if (attrs.length() == 0) {
            SydalioLog.verbose("App Info up to date.");
            return true;
        }

        // Version
        try {
            // The settings version also becomes the version of each language's "main" group below.
            // A server response carrying group "main" with a higher version therefore replaces
            // these bundled entries.
            version = attrs.getInt("__v");
        } catch (JSONException e) {
            SydalioLog.error("Error 123 - Missing Version Info.", e);
            return false;
        }

        // Base language
        try {
            baseLanguage = attrs.getString("baseLanguage");
        } catch (JSONException e) {
            try {
                // Fallback key for older settings; if it is missing too, the log reports the first
                // exception, the one from baseLanguage.
                baseLanguage = attrs.getString("masterLanguage");
            } catch (JSONException ex) {
                SydalioLog.error("Error 124 - Missing Baselanguage.", e);
                return false;
            }
        }

        // collectMissingEnabled
        try {
            collectMissingEnabled = attrs.getBoolean("collectMissingEnabled");
        } catch (JSONException e) {
            SydalioLog.error("Error 125 - Missing collectMissingEnabled.", e);
            return false;
        }

        // draftModeEnabled
        try {
            draftModeEnabled = attrs.getBoolean("draftModeEnabled");
        } catch (JSONException e) {
            SydalioLog.error("Error 126 - Missing draftModeEnabled.", e);
            return false;
        }

        // Language data

        if (attrs.has("languages")) {
            try {
                JSONArray langs = attrs.getJSONArray("languages");
                JSONObject lang;
                JSONArray languageData;
                JSONObject entry;
                TranslationCache.CacheStore languageStore;
                for (int i = 0; i < langs.length(); i++) {
                    lang = langs.getJSONObject(i);
                    String langName = lang.getString("name");
                    // optJSONArray returns null when "entrys" is missing or is not an array; such
                    // languages get no store and no main group here.
                    languageData = lang.optJSONArray("entrys");
                    if (languageData != null && languageData.length() > 0) {
                        // Opened for writing, so the database file is created and the language
                        // later shows up in availableLanguages.
                        languageStore = openLanguageCache(langName, true);
                        synchronized (languageStore) {
                            // All entries of one language go into a single transaction, which is
                            // committed after the last entry.
                            languageStore.beginWriteTransaction();

                            // main group
                            languageStore.createOrUpdateGroup("main", version);

                            for (int j = 0; j < languageData.length(); j++) {
                                entry = languageData.getJSONObject(j);

                                String key = null;
                                try {
                                    // Missing fields stay null. createOrUpdateEntry rejects a null
                                    // key and stores a null value or draft as NULL.
                                    key = entry.getString("key");
                                } catch (JSONException e) {
                                    // do nothing
                                }

                                String value = null;
                                try {
                                    value = entry.getString("value");
                                } catch (JSONException e) {
                                    // do nothing
                                }

                                String draft = null;
                                try {
                                    draft = entry.getString("draft");
                                } catch (JSONException e) {
                                    // do nothing
                                }

                                languageStore.createOrUpdateEntry(key, value, draft);
                            }
                            languageStore.commitWriteTransaction();
                        }
                    }
                }
            } catch (JSONException e) {
                SydalioLog.error("Error 127 - Error parsing languages. Error: %s", e.getLocalizedMessage(), e);
                return false;
            }
        }

        // Each file in appDirPath counts as a language named by the text before its first dot.
        // "de.sqlite" gives "de", and a journal file such as "de.sqlite-journal" also gives "de",
        // which the set holds only once.
        File f = new File(appDirPath);
        final File[] files = f.listFiles();
        for (File file : files) {
            final String name = file.getName();
            final String lang = name.substring(0, name.indexOf('.'));
            SydalioLog.verbose("setting up available languages : " + lang);
            availableLanguages.add(lang);
        }

        return true;
    }

    
    /**
     * Streams a server response through ResponseReader instead of loading it whole. The top-level
     * "__v" must come before any other known field, and settings fields are taken only when it is
     * higher than the current version. "data" maps language to group to an object with a version
     * and entries. Each group whose version is newer than the stored one is written in its own
     * transaction. Returns false on any parse error and true after the language list is refreshed.
     */
    final boolean parseResponse(ResponseReader reader) throws IOException
    {
        SydalioLog.verbose("parsing Server response...");
        long entryCount = 0;

        // App info parse block

        try {
            boolean baseLanguageChanged = false;
            boolean versionParsed = false;
            boolean settingsNewVersion = false;

            reader.expect(JsonToken.BEGIN_OBJECT);

            while (reader.hasNext())
            {
                String name = reader.nextName();
                if (name.equals("__v")) {
                    try {
                        int newVersion = reader.nextInt();
                        // Example: with version 4, a response __v of 5 makes the settings fields
                        // below be read, while __v 4 or lower makes each of them be skipped.
                        if (version < newVersion) {
                            version = newVersion;
                            settingsNewVersion = true;
                        }
                    } catch (IOException e) {
                        SydalioLog.error("Error 113 - Missing Version Info.", e);
                        return false;
                    }
                    versionParsed = true;
                } else if (name.equals("baseLanguage")) {
                    if (!versionParsed) {
                        // This IOException is caught by the outer handler, which logs Error 122
                        // and returns false.
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    }
                    if (settingsNewVersion) {
                        try {
                            baseLanguage = reader.nextString();
                        } catch (IOException e) {
                            SydalioLog.error("Error 114 - Missing Baselanguage.", e);
                            return false;
                        }
                        baseLanguageChanged = true;
                    } else {
                        reader.skipValue();
                    }
                } else if (name.equals("masterLanguage")) {
                    if (!versionParsed) {
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    }
                    // masterLanguage applies only if baseLanguage has not been read yet, and a
                    // later baseLanguage still overwrites it, so baseLanguage wins in either
                    // order.
                    if (settingsNewVersion && !baseLanguageChanged) {
                        try {
                            baseLanguage = reader.nextString();
                        } catch (IOException e) {
                            SydalioLog.error("Error 115 - Missing Baselanguage.", e);
                            return false;
                        }
                        baseLanguageChanged = true;
                    } else {
                        reader.skipValue();
                    }
                } else if (name.equals("collectMissingEnabled")) {
                    if (!versionParsed) {
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    }
                    if (settingsNewVersion) {
                        try {
                            collectMissingEnabled = reader.nextBoolean();
                        } catch (IOException e) {
                            SydalioLog.error("Error 116 - Missing collectMissingEnabled.", e);
                            return false;
                        }
                    } else {
                        reader.skipValue();
                    }
                } else if (name.equals("draftModeEnabled")) {
                    if (!versionParsed) {
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    }
                    if (settingsNewVersion) {
                        try {
                            draftModeEnabled = reader.nextBoolean();
                        } catch (IOException e) {
                            SydalioLog.error("Error 117 - Missing draftModeEnabled.", e);
                            return false;
                        }
                    } else {
                        reader.skipValue();
                    }
                } else if (name.equals("data")) {
                    if (!versionParsed) {
                        throw new IOException("Trying to parse app data/fields without reading version!");
                    }

                    SydalioLog.verbose("Parsing entry data...");

                    try
                    {
                        reader.expect(JsonToken.BEGIN_OBJECT);

                        while (reader.hasNext())
                        {
                            String langName = reader.nextName();
                            SydalioLog.verbose("Parsing language: '%s'", langName);

                            // Opened for writing before any group is read, so the language gets a
                            // database file even when none of its groups is newer.
                            CacheStore languageStore = openLanguageCache(langName, true);
                            reader.expect(JsonToken.BEGIN_OBJECT);

                            while (reader.hasNext())
                            {
                                String groupName = reader.nextName();
                                SydalioLog.verbose("Parsing group: '%s'", groupName);

                                try
                                {
                                    reader.expect(JsonToken.BEGIN_OBJECT);

                                    int groupVersionOld = -1;
                                    boolean groupVersionParsed = false;
                                    int groupVersionNew = -1;

                                    // Field order inside a group matters: "version" must come
                                    // before "entries", or the IOException below ends the parse.
                                    while (reader.hasNext())
                                    {
                                        String groupField = reader.nextName();
                                        if (groupField.equals("version"))
                                        {
                                            groupVersionNew = reader.nextInt();
                                            // In draft mode the stored group version is ignored
                                            if (!SydalioCore.getInstance().draftModeEnabled) {
                                                // The draft flag read here is the core's, not
                                                // this object's draftModeEnabled field.
                                                groupVersionOld = getGroupVersion(groupName, langName);
                                            }
                                            groupVersionParsed = true;
                                        } else if (groupField.equals("entries"))
                                        {
                                            if (!groupVersionParsed)
                                            {
                                                throw new IOException("Trying to parse entries without reading groupVersion!");
                                            }
                                            // Example: stored version 3 and response version 4
                                            // rewrite the entries, while response version 3 skips
                                            // them. Keys missing from the response stay in the
                                            // table, because rows are replaced and never deleted.
                                            if (groupVersionOld < groupVersionNew)
                                            {
                                                //Parse entries array
                                                try
                                                {
                                                    synchronized(languageStore)
                                                    {
                                                        // The group row and its entries share one
                                                        // transaction, so a group version is saved only
                                                        // together with its entries.
                                                        languageStore.beginWriteTransaction();

                                                        languageStore.createOrUpdateGroup(groupName, groupVersionNew);

                                                        // Group entries
                                                        reader.expect(JsonToken.BEGIN_OBJECT);
                                                        while (reader.hasNext())
                                                        {
                                                            String key = reader.nextName();
                                                            try
                                                            {
                                                                reader.expect(JsonToken.BEGIN_OBJECT);
                                                                String value = null;
                                                                String draft = null;
                                                                // Inside each entry object "v" is the value and "d"
                                                                // the draft; other fields are skipped, and absent
                                                                // ones stay null.
                                                                while (reader.hasNext())
                                                                {
                                                                    String objName = reader.nextName();
                                                                    if (objName.equals("v")) {
                                                                        value = reader.nextString();
                                                                    } else {
                                                                        if (objName.equals("d")) {
                                                                            draft = reader.nextString();
                                                                        } else {
                                                                            reader.skipValue();
                                                                        }
                                                                    }
                                                                }

                                                                reader.expect(JsonToken.END_OBJECT);

                                                                // Insert failures inside createOrUpdateEntry are
                                                                // only logged, so the group still commits.
                                                                languageStore.createOrUpdateEntry(key, value, draft);
                                                                entryCount++;
                                                            }
                                                            catch (IOException e)
                                                            {
                                                                SydalioLog.error("Error 118 - Error parsing entry content. Error: %s", e, e);
                                                                languageStore.rollbackWriteTransaction();
                                                                return false;
                                                            }
                                                        }

                                                        reader.expect(JsonToken.END_OBJECT);

                                                        languageStore.commitWriteTransaction();
                                                    }
                                                }
                                                catch (IOException e)
                                                {
                                                    // The group's writes are dropped, so its stored
                                                    // version still asks for it on the next sync.
                                                    SydalioLog.error("Error 119 - Error parsing entries. Error: %s", e, e);
                                                    languageStore.rollbackWriteTransaction();
                                                    return false;
                                                } catch (Exception e) {
                                                    // Non-IO failures while writing a group, such as a
                                                    // runtime error from the store, also roll back the
                                                    // group and end the parse.
                                                    SydalioLog.error("Error 119a - Error parsing entries. Error: %s", e, e);
                                                    languageStore.rollbackWriteTransaction();
                                                    return false;
                                                }

                                                SydalioLog.verbose("Entries parsed so far: %s", entryCount);
                                            } else {
                                                reader.skipValue();
                                            }
                                        } else {
                                            reader.skipValue();
                                        }
                                    }

                                    reader.expect(JsonToken.END_OBJECT);
                                }
                                catch (IOException e)
                                {
                                    SydalioLog.error("Error 120 - Error parsing groups. Error: %s", e, e);
                                    // Groups committed earlier in this response stay written; only
                                    // the group that was in progress is undone.
                                    return false;
                                }
                            }

                            reader.expect(JsonToken.END_OBJECT);
                        }

                        reader.expect(JsonToken.END_OBJECT);
                    }
                    catch (IOException e)
                    {
                        SydalioLog.error("Error 121 - Error parsing languages. Error: %s", e, e);
                        return false;
                    }
                } else {
                    reader.skipValue();
                }
            }

            reader.expect(JsonToken.END_OBJECT);

            // Opening the base language for writing creates its database file, so it is listed
            // below even when the response held no data for it.
            if (baseLanguageChanged) {
                openLanguageCache(baseLanguage, true);
            }

        } catch (IOException e) {
            SydalioLog.error("Error 122 - Error parsing repsonse. Error: %s", e, e);
            return false;
        } finally {
            SydalioLog.verbose("Entries parsed in total: %s", entryCount);

            // Runs on every exit from the try, including the early false returns.
            reader.close();
        }

        // Set language list
        File f = new File(appDirPath);
        // Uses the same file-name rule as applySettings.
        final File[] files = f.listFiles();
        for (File file : files) {
            final String name = file.getName();
            final String lang = name.substring(0, name.indexOf('.'));
            availableLanguages.add(lang);
        }

        return true;
    }


    
    /**
     * Backs one language with a SQLite file holding an entries table keyed by key and a groups
     * table keyed by name. The write statements exist only between beginWriteTransaction and
     * commit or rollback. Lookups run one-off queries and return defaults instead of throwing,
     * except on SQLiteDatabaseCorruptException.
     */
    private final class SqliteEntryCache implements CacheStore
    {
        String databasePath;
        SQLiteDatabase database;

        SQLiteStatement insertEntryStatement;
        SQLiteStatement insertGroupStatement;

        /**
         * logSql does nothing unless this is true.
         */
        boolean debugLogging = false;

        SqliteEntryCache(String dbPath)
        {
            // With a null path no database is opened, so isClosed reports true.
            if( dbPath == null )
            {
                SydalioLog.error("Error 133 - Database path not initalized!");
                return;
            }
            
            databasePath = dbPath;
            logSql("ALDBSqlite.ALDBSqlite('"+dbPath+"')");
            
            database = null;
            logSql("ALDBSqlite.open( false )");
            if( database != null )
            {
                SydalioLog.error("Error 155 - Database already open!");
                return;
            }
            
            try
            {
                // Opens read-write and creates the file if it is missing; NO_LOCALIZED_COLLATORS
                // skips Android's locale collator setup.
                int flags = SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
                database = SQLiteDatabase.openDatabase(databasePath, null, flags);
            }
            catch (SQLiteException e)
            {
                SydalioLog.error("Error 156 - Failed to open/create database. Error: %s", e.getLocalizedMessage(), e);
                // A null database is what isClosed reports and what the TranslationCache
                // constructor treats as corruption.
                database = null;
            }

            if( database == null )
            {
                SydalioLog.error("Error 157 - Database not open (open).");
            }
            
            if( database != null )
            {
                try
                {
                    // IF NOT EXISTS keeps the tables and rows from earlier runs, and the primary
                    // key is what lets INSERT OR REPLACE update an existing key in place.
                    database.execSQL("CREATE TABLE IF NOT EXISTS entries (key TEXT PRIMARY KEY, value TEXT, draft TEXT)");
                }
                catch (Exception e)
                {
                    SydalioLog.error("Error 134 - Failed to create entries table. Error: %s", e.getLocalizedMessage(), e);
                    // Not much can be done
                }

                try
                {
                    // Same pattern for groups, where the name primary key makes a group's version
                    // update in place.
                    database.execSQL("CREATE TABLE IF NOT EXISTS groups (name TEXT PRIMARY KEY, version INTEGER)");
                }
                catch (Exception e)
                {
                    SydalioLog.error("Error 135 - Failed to create groups table. Error: %s", e.getLocalizedMessage(), e);
                    // Not much can be done either.
                }
            }
            else
            {
                SydalioLog.error("Error 136 - Database is nil");
            }
            
        }

        @Override
        public boolean isClosed() {
            // True only when the database never opened; nothing in this class closes it.
            return (database == null);
        }
        
        private void logSql(String format)
        {
              if( debugLogging )
              {
                  // Takes the language from the file name, so "/x/de.sqlite" gives "de".
                  String language = databasePath.substring(databasePath.lastIndexOf('/')+1, databasePath.lastIndexOf('.'));
                   SydalioLog.debug(language + " - " + format);
              }
        }
        
        
        /**
         * Removes CDATA wrappers and keeps their content, so "a<![CDATA[b]]>c" becomes "abc". The
         * 9 and 3 are the lengths of the opening and closing markers. If the closing marker is
         * missing or comes before the opening one, substring throws, and the string is returned as
         * it stands at that point.
         */
        private String stripCdata(String s){
            while (true) {
                int startpos = s.indexOf("<![CDATA[");
                int endpos = s.indexOf("]]>");
                try {
                    s = s.substring(0, startpos) + s.substring(startpos + 9, endpos) + s.substring(endpos + 3, s.length());
                } catch (Exception e) {
                    return s;
                }
                // Repeats once per wrapped section until no opening marker is left.
                if (!s.contains("<![CDATA[")) {
                    break;
                }
            }
            return s;
        }


        @Override
        public void createOrUpdateEntry(String key, String value, String draft)
        {
            logSql("ALDBSqlite.createOrUpdateEntry( '"+key+"', '"+value+"', '"+draft+"' )");
            if (value != null && value.contains("<![CDATA[")) {
                value = this.stripCdata(value);
            }
            if(draft != null && draft.contains("<![CDATA["))
            {
                draft = this.stripCdata(draft);
            }

            if( database == null )
            {
                SydalioLog.error("Error 136 - Database not open (createOrUpdateEntry).");
                return;
            }
            if( key == null )
            {
                SydalioLog.error("Error 137 - Empty key (createOrUpdateEntry).");
                return;
            }
            // Needs a prior beginWriteTransaction, which compiles this statement. All three
            // parameters are rebound on each call, so nothing carries over from the previous
            // entry.
            insertEntryStatement.bindString(1, key);
            
            // An empty string is stored as NULL, the same as null, and lookups turn NULL back into
            // "".
            if( value != null && value.length() > 0 ) insertEntryStatement.bindString(2, value);
            else insertEntryStatement.bindNull(2);
            
            if( draft != null && draft.length() > 0 ) insertEntryStatement.bindString(3, draft);
            else insertEntryStatement.bindNull(3);
            
            try
            {
                // A failed insert is logged, and the transaction goes on with the next entry.
                insertEntryStatement.execute();
            }
            catch (SQLiteException e)
            {
                SydalioLog.error("Error 146 - Failed to add entry. Error: %s", e.getLocalizedMessage(), e);
            }
        }

        
        @Override
        public int getGroupVersion(String groupName) throws SydalioException
        {
            logSql("ALDBSqlite.getGroupVersion( '"+groupName+"' )");
            int version = -1;
            if( database == null )
            {
                SydalioLog.error("Error 153 - Database not open (getGroupVersion).");
                return version;
            }
            
            Cursor c = null;
            try
            {
                // The named parameter @NAME is bound by position from the argument array.
                c = database.rawQuery("SELECT version FROM groups WHERE name=@NAME", new String[]{groupName});
                if (c.moveToFirst())
                {
                    int valueColumn = c.getColumnIndex("version");
                    version = c.getInt(valueColumn);
                }
            }
            catch (SQLiteDatabaseCorruptException e)
            {
                // Only corruption reaches the caller, which then resets the cache; any other query
                // error leaves -1.
                SydalioLog.error("Error 154c - Failed to get group version. Error: %s", e.getLocalizedMessage());
                throw new SydalioException();
            }
            catch (Exception e)
            {
                SydalioLog.error("Error 154 - Failed to get group version. Error: %s", e.getLocalizedMessage());
            }
            finally
            {
                if (c != null)
                {
                    c.close();
                }
            }

            logSql("ALDBSqlite.getGroupVersion( '"+groupName+"' ) = [ '"+version+"' ]");
            return version;
        }
        

        @Override
        public CacheEntry entryForKey(String key) throws SydalioException
        {
            logSql("ALDBSqlite.entryForKey( '" + key + "' )");
            CacheEntry entry = null;
            if (database == null) {
                SydalioLog.error("Error 150 - Database not open (entryForKey).");
                return entry;
            }
            Cursor c = null;
            try {
                // @KEY is bound by position from the argument array, and the primary key yields at
                // most one row.
                c = database.rawQuery("SELECT value,draft FROM entries WHERE key=@KEY", new String[]{key});
                if (c.moveToFirst()) {
                    
                    int valueColumn = c.getColumnIndex("value");
                    int draftColumn = c.getColumnIndex("draft");

                    // NULL columns become empty strings, so a found entry never has null fields.
                    String value = c.isNull(valueColumn) ? "" : c.getString(valueColumn);
                    String draft = c.isNull(draftColumn) ? "" : c.getString(draftColumn);
                    
                    entry = new CacheEntry(key, value, draft);
                }
            } catch (SQLiteDatabaseCorruptException e) {
                SydalioLog.error("Error 151c - Failed to get entry. Error: %s", e.getLocalizedMessage(), e);
                throw new SydalioException();
            } catch (Exception e2) {
                SydalioLog.error("Error 151 - Failed to get entry. Error: %s", e2.getLocalizedMessage(), e2);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            logSql("ALDBSqlite.entryForKey( '" + key + "' ) = [ '" + (entry != null ? (entry.value + "', '" + entry.draft) : entry) + "' ]");
            return entry;
        }
        

        @Override
        public String entryValueForKey(String key) throws SydalioException
        {
            logSql("ALDBSqlite.entryValueForKey( '" + key + "' )");
            String value = null;
            // validEntry tells a row with a NULL value apart from no row at all.
            boolean validEntry = false;
            if (database == null) {
                SydalioLog.error("Error 151 - Database not open (entryValueForKey).");
                return value;
            }
            Cursor c = null;
            try {
                try {
                    c = database.rawQuery("SELECT value FROM entries WHERE key=@KEY", new String[]{key});

                    if (c.moveToFirst()) {

                        validEntry = true;

                        int valueColumn = c.getColumnIndex("value");
                        value = c.getString(valueColumn);
                    }
                } catch (SQLiteDatabaseCorruptException e) {
                    SydalioLog.error("Error 152c - Failed to get value. Error: %s", e.getLocalizedMessage(), e);
                    throw new SydalioException();
                } catch (Exception e) {
                    SydalioLog.error("Error 152 - Failed to get value. Error: %s", e.getLocalizedMessage(), e);
                }

            } finally {
                if (c != null) {
                    c.close();
                }

            }
            if (validEntry) {
                if (value == null) {
                    // value was null but actually, as the value is in the database
                    // right now, it should be set at least to an empty string!
                    value = "";
                }
            }
            logSql("ALDBSqlite.entryValueForKey( '" + key + "' ) = [ '" + value + "' ]");
            // null means there was no row, and "" means a row without a value.
            return value;
        }
        

        @Override
        public void beginWriteTransaction()
        {
            logSql("ALDBSqlite.beginWriteTransaction()");
            
            if( database == null )
            {
                SydalioLog.error("Error 137 - Database not open (beginWriteTransaction).");
                return;
            }
            try
            {
                // Android begins an exclusive transaction here; every write until commit or
                // rollback is applied together or not at all.
                database.beginTransaction();
            }
            catch (SQLiteException e)
            {
                SydalioLog.error("Error 138 - Could not BEGIN transaction. Error: %s", e.getLocalizedMessage(), e);
            }
            
            try
            {
                // Compiled anew for each transaction and closed on commit or rollback. @NAME takes
                // index 1 and the plain ? takes index 2, which matches the binds in
                // createOrUpdateGroup. SQLite table names ignore case, so GROUPS is the groups
                // table.
                insertGroupStatement = database.compileStatement("INSERT OR REPLACE INTO GROUPS (name, version) VALUES (@NAME, ?)");
            }
            catch (SQLiteException e)
            {
                SydalioLog.error("Error 139 - Could not prepare insertGroupStatement. Error: %s", e.getLocalizedMessage(), e);
            }

            try
            {
                // @KEY, @VALUE and @DRAFT take indexes 1, 2 and 3 in the order they appear.
                insertEntryStatement = database.compileStatement("INSERT OR REPLACE INTO ENTRIES (key, value, draft) VALUES (@KEY, @VALUE, @DRAFT)");
            }
            catch (SQLiteException e)
            {
                SydalioLog.error("Error 140 - Could not prepare insertEntryStatement. Error: %s", e.getLocalizedMessage(), e);
            }
        }


        @Override
        public void createOrUpdateGroup(String name, int version)
        {
            logSql("ALDBSqlite.createOrUpdateGroup( '"+name+"', "+version+" )");
            if( database == null )
            {
                SydalioLog.error("Error 147 - Database not open (createOrUpdateGroup).");
                return;
            }
            if( name == null )
            {
                SydalioLog.error("Error 148 - Empty name (createOrUpdateGroup).");
                return;
            }
            
            // insertGroupStatement exists only inside a write transaction, as with the entry
            // statement.
            insertGroupStatement.bindString(1, name);
            insertGroupStatement.bindLong(2, version);
            
            try
            {
                insertGroupStatement.execute();
            }
            catch (SQLiteException e)
            {
                SydalioLog.error("Error 149 - Failed to add group. Error: %s", e.getLocalizedMessage());
            }
        }


        @Override
        public void commitWriteTransaction()
        {
            logSql("ALDBSqlite.commitWriteTransaction()");
            
            if( database == null )
            {
                SydalioLog.error("Error 143 - Database not open (commitWriteTransaction).");
                return;
            }

            // Closing the statements has its own try, so a failure there still lets the
            // transaction commit below.
            try
            {
                insertEntryStatement.close();
                insertEntryStatement = null;
                
                insertGroupStatement.close();
                insertGroupStatement = null;
            }
            catch (Exception e)
            {
                SydalioLog.error("Error 144 - Error closing transactions. Error: %s", e.getLocalizedMessage(), e);
            }
            
            try
            {
                // Marking success before endTransaction is what keeps the writes; endTransaction
                // alone would roll them back.
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            catch (SQLiteException e)
            {
                SydalioLog.error("Error 145 - Could not COMMIT transaction. Error: %s", e.getLocalizedMessage(), e);
            }
        }


        @Override
        public void rollbackWriteTransaction()
        {
            logSql("ALDBSqlite.rollbackWriteTransaction()");

            if( database == null )
            {
                return;
            }

            // The statements are closed as on commit; endTransaction without
            // setTransactionSuccessful rolls the writes back.
            if (insertEntryStatement != null) insertEntryStatement.close();
            insertEntryStatement = null;
            if (insertGroupStatement != null) insertGroupStatement.close();
            insertGroupStatement = null;
            if (database.inTransaction()) database.endTransaction();
        }
    }
}
