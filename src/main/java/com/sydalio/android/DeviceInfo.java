/*
 * Gathers device, app and locale facts into static fields when constructed, and offers static
 * helpers that read them together with the loaded SydalioMeta store. The constructor fills the
 * fields in a fixed order: build strings, preferences, app version, a persisted device id, the
 * trusted flag, screen size, framework detection, then store.load and the locale fields. The
 * fields are static, so every new instance overwrites the values of the last one. Framework checks
 * keep their answer in Boolean fields that start as null, so later calls return the stored value.
 * The remaining helpers parse locales, apply Configurations, find the resource package and produce
 * HMAC-SHA256 hex digests.
 */
package com.sydalio.android;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class DeviceInfo {

	static String deviceModel;
	static String osVersion;
	static String appVersion;
	static String deviceId;
	static String platform;
	static SharedPreferences preferences;
	/**
	 * Shared metadata holder read by containsEntry, getUsers, getApiKey, isEnabled, hasSingleUser
	 * and isCurrentUserOnly; the constructor calls store.load to fill it.
	 */
	static final SydalioMeta store = new SydalioMeta();
	static String packageName;
	static String languageCode;
	static String localeName;
	/**
	 * Ends up "NO" when the build tags contain test-keys or isRooted finds its file, otherwise
	 * "YES".
	 */
	static String trusted;
	/**
	 * Pixel size of the default display; the constructor first stores the getMetrics size, then
	 * overwrites it with the real full size when that lookup succeeds.
	 */
	static int screenWidth;
	static int screenHeight;
	/**
	 * can be en or en-US
	 */
	static String localeTag;
	/**
	 * Needed only by isFlutterInUse, which reads the asset list.
	 */
	private final Context context;

	/**
	 * Detection caches: null means not yet checked; once set, the matching method returns the
	 * stored answer without probing again.
	 */
	private static Boolean flutterInUse = null;
	private static Boolean reactNativeInUse = null;
	private static Boolean flutterSdkInUse = null;
	private static Boolean reactNativeSdkInUse = null;
	private static Boolean robolectricInUse = null;

	/**
	 * The static fields and the store stay unset until an instance has been built; building
	 * another repeats every step and overwrites them.
	 */
	public DeviceInfo(Context context) {

		this.context = context;
		
		deviceModel = Build.DEVICE + "/" + Build.MODEL;
		osVersion = "Android " + Build.VERSION.RELEASE + " " + Build.VERSION.INCREMENTAL;
		platform = "android";
		// Provisional value, replaced by the test-key and root check further down.
		trusted = "YES";
		packageName = context.getPackageName();
		// Stays empty if the package lookup below throws.
		appVersion = "";
		SydalioLog.debug("DeviceModel : %s, OperatingSystem : %s, Platform : %s, bundleIdentifier : %s", deviceModel, osVersion, platform, packageName);
		
		// Preferences file name is derived from the package, e.g. "a.b.SydalioPreferences" for
		// package "a.b".
		preferences = context.getSharedPreferences(context.getPackageName() + ".SydalioPreferences", Context.MODE_PRIVATE);
		
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			SydalioLog.error("Error 158 - Could not read packageInfo. %s", e.getLocalizedMessage(), e);
		}

		SydalioLog.debug("BundleVersion: %s", appVersion);
		SydalioLog.debug("SdkVersion: %s", AppLocalizer.getVersion());

		// The class lock makes read, create and store one step, so constructors running at the
		// same time settle on a single saved id.
		synchronized (DeviceInfo.class) {
			// A saved id wins, so the value stays the same across launches once written.
			deviceId = preferences.getString("device_id", null);
			
			if (deviceId == null) {
				
				String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

				try {
					// Unless ANDROID_ID is null or equals the one excluded constant, it is hashed
					// by nameUUIDFromBytes into a name-based UUID, so the same ANDROID_ID always
					// gives the same device id; otherwise a random UUID is used.
					if (!"9774d56d682e549c".equals(udid) && udid != null) {
						deviceId = UUID.nameUUIDFromBytes(udid.getBytes("utf8")).toString();
					} else {
						// java.util.UUID
						deviceId = UUID.randomUUID().toString();
					}

				} catch (Exception e) {
					byte[] bytes = new byte[7];

					Random random = new Random();
					random.nextBytes(bytes);

					deviceId = new String(bytes, Charset.forName("UTF-8"));
				}

				// commit writes synchronously, so the id is stored before the lock is released.
				preferences.edit().putString("device_id", deviceId).commit();
			}
		}

		SydalioLog.verbose("did: %s", deviceId);

		// Either marker is enough: test-keys in Build.TAGS, or the file checked by isRooted.
		boolean isRootedOrTesting = (Build.TAGS != null &&
				Build.TAGS.contains("test-keys")) || isRooted();

		if (isRootedOrTesting) {
			trusted = "NO";
		} else {
			trusted = "YES";
		}

		//Check if we have permission to do so
		if (context.getPackageManager().checkPermission(android.Manifest.permission.BLUETOOTH, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				if (bluetoothAdapter.getName() != null) {
					bluetoothAdapter.getName();
				}
			}
		}
		// First pass with getMetrics, which can leave out areas used by system decorations; these
		// sizes remain if the real-size lookup below fails.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		DisplayMetrics dispMet = new DisplayMetrics();
		disp.getMetrics(dispMet);
		Number width = dispMet.widthPixels;
		Number height = dispMet.heightPixels;
		screenWidth = width.intValue();
		screenHeight = height.intValue();
		// A fresh object, so the real metrics do not mix with the first read.
		dispMet = new DisplayMetrics();
		try {
			// includes window decorations (statusbar bar/menu bar)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				disp.getRealMetrics(dispMet);
				width = dispMet.widthPixels;
				height = dispMet.heightPixels;
			}
			else {
				// used below SDK 17
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				width = (Integer) mGetRawW.invoke(disp);
				height = (Integer) mGetRawH.invoke(disp);
			}
			// Reached only when both values were read, so width and height are always updated
			// together.
			screenWidth = width.intValue();
			screenHeight = height.intValue();

		}
		catch(Exception e){
			SydalioLog.debug("error getting displaymetrics %s", e);
		}
		// Called to fill the caches and log; the return values are not used here.
		isFlutterInUse();
		isReactNativeInUse();
		isFlutterSdkInUse();
		isReactNativeSdkInUse();
		isRobolectric();

		store.load(context);

		updateCurrentLanguage();
	}

	/**
	 * Exact, case-sensitive match of string against each trimmed, non-blank entry of
	 * store.allowStrings; false when the set is null. Example: the entry "  home " matches "home",
	 * while an entry of only spaces is skipped. string must be non-null once a non-blank entry is
	 * reached.
	 */
	public static boolean containsEntry(String string) {
		boolean success = false;
		Set<String> allowStrings = DeviceInfo.store.allowStrings;
		if(allowStrings != null) {
			Iterator<String> iterator = allowStrings.iterator();
			while (iterator.hasNext()) {
				String check = iterator.next();
				check = check.trim();
				if(check.length() > 0) {

					if(string.contentEquals(check)) {
						success = true;
						break;
					}
				}
			}
		}
		return success;
	}

	/**
	 * Returns the very set object held by the store, which may be null.
	 */
	public static Set<ProjectModule> getUsers() {
		return store.pluginVersions;
	}

	/**
	 * Returns the combined tag from splitLocale, e.g. "en_us" gives "en-US".
	 */
	static String toLocaleTag(String locale) {
		if(locale == null) {
			return null;
		}
		String[] split = splitLocale(locale);
		return split[1];
	}

	/**
	 * Splits on '-' or '_' and returns {language, tag, region}, with region null when absent;
	 * parts after the second are ignored. Language is lowercased and normalized, and a region
	 * longer than two characters is title-cased. Examples: "iw_il" gives {"he","he-IL","IL"},
	 * "zh-hant" gives {"zh","zh-Hant","Hant"}, "de" gives {"de","de",null}.
	 */
	static String[] splitLocale(String locale) {
		if(locale == null) {
			return null;
		}
		String[] array = locale.split("-|_");
		String language = normalizeLanguage(array[0].toLowerCase());
		String region = null;
		String localTag;
		if(array.length > 1) {
			region = array[1].toUpperCase();
			if (region.length() > 2) {
				region = region.substring(0, 1).toUpperCase() + region.substring(1).toLowerCase();
			}
			localTag = language + '-' + region;
		} else {
			localTag = language;
		}
		String[] result = {language, localTag, region};
		return result;
	}


	/**
	 * Refreshes localeName, languageCode and localeTag from the JVM default Locale. A country
	 * longer than two characters is title-cased, and no suffix is added when the country is empty.
	 * Example: Locale("in","ID") gives languageCode "id" and localeTag "id-ID".
	 */
	static void updateCurrentLanguage() {
		Locale locale = Locale.getDefault();
		localeName = String.valueOf(locale);
		languageCode = "" + DeviceInfo.normalizeLanguage(locale.getLanguage());
		String country = locale.getCountry();
		if(country.length() > 2) {
			country = country.substring(0, 1).toUpperCase() + country.substring(1).toLowerCase();
		}
		localeTag = languageCode + (locale.getCountry().isEmpty() ? "" : "-" + country);

		SydalioLog.debug("updateCurrentLanguage called with locale: %s ; short: %s ; long:%s", localeName, languageCode, localeTag);
		SydalioLog.debug("updateCurrentLanguage locale toString %s", locale.toString());
		// toLanguageTag exists only from API 21.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SydalioLog.debug("updateCurrentLanguage locale toLanguageTag %s", locale.toLanguageTag());
		}
	}

	/**
	 * The key is read from the store's packageName field.
	 */
	public static String getApiKey() {
		return store.packageName;
	}

	/**
	 * Robolectric is recognized by a Build.FINGERPRINT equal to "robolectric"; the info line is
	 * logged only on the call that computes the value.
	 */
	public static boolean isRobolectric() {
		if(robolectricInUse != null) {
			return robolectricInUse;
		} else {
			robolectricInUse = "robolectric".equals(Build.FINGERPRINT);
		}
		if(robolectricInUse) {
			SydalioLog.info("Robolectric in use.");
		}
		return robolectricInUse;
	}

	/**
	 * Detects the plugin by whether its class can be loaded; a missing class is cached as false.
	 */
	public static boolean isFlutterSdkInUse() {
		if(flutterSdkInUse != null) {
			return flutterSdkInUse;
		} else {
			try {
				Class.forName("com.sydalio.applangaflutter.SydalioFlutterPlugin");
				flutterSdkInUse = true;
			} catch (ClassNotFoundException e) {
				flutterSdkInUse = false;
			}
		}
		if(flutterSdkInUse) {
			SydalioLog.info("Sydalio Flutter SDK in use.");
		}
		return flutterSdkInUse;
	}

	/**
	 * Same class-presence probe as isFlutterSdkInUse, here for the React Native module class.
	 */
	public static boolean isReactNativeSdkInUse() {
		if(reactNativeSdkInUse != null) {
			return reactNativeSdkInUse;
		} else {
			try {
				Class.forName("com.sydalio.android.react.SydalioModule");
				reactNativeSdkInUse = true;
			} catch (ClassNotFoundException e) {
				reactNativeSdkInUse = false;
			}
		}
		if(reactNativeSdkInUse) {
			SydalioLog.info("Sydalio React-Native SDK in use.");
		}
		return reactNativeSdkInUse;
	}

	/**
	 * Reads ActivityThread's private mActivities map by reflection and returns the activity of a
	 * record whose paused flag is false. If several are unpaused, the last one in the map's
	 * iteration order wins. No unpaused record, or any reflection failure (logged at debug),
	 * yields null.
	 */
	public static Activity getCurrentActivity() {
		Activity activity = null;
			try {
				Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
				Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
				Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
				activitiesField.setAccessible(true);
				Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);

				for (Object activityRecord : activities.values()) {
					Class<?> activityRecordClass = activityRecord.getClass();
					Field activityField = activityRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity curActivity = (Activity) activityField.get(activityRecord);
					Field pausedField = activityRecordClass.getDeclaredField("paused");
					pausedField.setAccessible(true);
					if (!pausedField.getBoolean(activityRecord)) {
						activity = curActivity;
					}
				}
			} catch (Exception e) {
				SydalioLog.debug("Error in getCurrentActivity %s", e);
			}
		return activity;
	}


	/**
	 * True if any fingerprint, model, manufacturer or product marker matches, or if brand and
	 * device both start with "generic".
	 */
	public static boolean isEmulator() {
		boolean result = false;
		result |= Build.FINGERPRINT.startsWith("generic");
		result |= Build.FINGERPRINT.startsWith("unknown");
		result |= Build.MODEL.contains("google_sdk");
		result |= Build.MODEL.contains("Emulator");
		result |= Build.MODEL.contains("Android SDK built for x86");
		result |= Build.MANUFACTURER.contains("Genymotion");
		result = (result || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")));
		result |= "google_sdk".equals(Build.PRODUCT);
		return result;
	}

	public static boolean isDebuggerAttached() {
		return (Debug.isDebuggerConnected());
	}

	/**
	 * An instance method because it needs the context's assets: true when the asset root lists
	 * flutter_assets; an IOException is cached as false.
	 */
	private boolean isFlutterInUse() {
		if(flutterInUse != null) {
			return flutterInUse;
		} else {
			try {
				flutterInUse = Arrays.asList(context.getAssets().list("")).contains("flutter_assets");
			} catch (IOException e) {
				flutterInUse = false;
				e.printStackTrace();
			}
		}
		if(flutterInUse) {
			SydalioLog.info("Flutter in use.");
		}
		return flutterInUse;
	}

	/**
	 * The SoLoader class serves as the React Native marker; absence is cached as false.
	 */
	private static boolean isReactNativeInUse() {
		if(reactNativeInUse != null) {
			return reactNativeInUse;
		} else {
			try {
				Class.forName("com.facebook.soloader.SoLoader");
				reactNativeInUse = true;
			} catch (ClassNotFoundException e) {
				reactNativeInUse = false;
			}
		}
		if(reactNativeInUse) {
			SydalioLog.info("React-Native in use.");
		}
		return reactNativeInUse;
	}

	/**
	 * Checks only one file path; any exception from the check counts as not rooted.
	 */
	private static boolean isRooted() {
		try {
			File f = new File("/system/app/Superuser.apk");
            return f.exists();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True when every entry has the same version as the first; an empty set also gives true, a
	 * null set false. Example: versions 1.2 and 1.2 give true; 1.2 and 1.3 give false.
	 */
	public static boolean hasSingleUser() {
		if(store.pluginVersions == null) {
			return false;
		} else {
			String ref = "";
			for (ProjectModule user : store.pluginVersions) {
				if (ref.equals("")) {
					ref = user.version;

				}
				if (!user.version.equals(ref)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Uses the first part as language and the second, if present, as country; further parts are
	 * dropped and, unlike splitLocale, legacy codes such as iw are not normalized.
	 */
	static Locale toLocale(String locale) {
		if(locale == null) {
			return null;
		}
		String[] array = locale.split("-|_");
		return array.length > 1 ? new Locale(array[0], array[1]) : new Locale(array[0]);
	}

	/**
	 * Walks up the package hierarchy until a class named <pkg>.R loads. Example: for "a.b.c" it
	 * tries a.b.c.R, a.b.R, then a.R; if none loads it logs a warning and returns null. An empty
	 * name returns null without the warning.
	 */
	public static String findResourcePackage(String pkgName) {
		if(pkgName == null) {
			return null;
		}

		String packageName = null;
		boolean ready = true;
		do {
			try {
				Class.forName(pkgName + ".R");
				packageName = pkgName;
				ready = false;
			} catch (ClassNotFoundException e) {
				if(pkgName.length() > 0) {
					int index = pkgName.lastIndexOf(".");
					if (index != -1) {
						pkgName = pkgName.substring(0, index);
					} else {
						SydalioLog.warn("Could not determine package name for android resource class! Please check proguard settings regarding to the Sydalio documentation.");
						ready = false;
					}
				} else {
					ready = false;
				}
			}
		} while (ready);
		return packageName;
	}

	public static boolean isEnabled() {
		return store.found;
	}

	/**
	 * True only when the set is non-empty and every version equals AppLocalizer.getVersion();
	 * unlike hasSingleUser, a null or empty set gives false. The loop does not stop at the first
	 * mismatch.
	 */
	public static boolean isCurrentUserOnly() {
		if(store.pluginVersions == null || store.pluginVersions.size() <= 0) {
			return false;
		}
		boolean result = true;
		for(ProjectModule u : store.pluginVersions) {
			if(!u.version.equals(AppLocalizer.getVersion())) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * From API 24 takes the first entry of the configuration's locale list; earlier versions read
	 * the single locale field.
	 */
	static Locale getLocale(Resources res) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return res.getConfiguration().getLocales().get(0);
		}
		return res.getConfiguration().locale;
	}

	/**
	 * Configuration.setLocale exists from API 17; older versions assign the field directly.
	 */
	static void setLocale(Configuration config, Locale locale) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(locale);
		} else  {
			config.locale = locale;
		}
	}

	/**
	 * Maps the legacy codes iw, in and ji to he, id and yi so both forms compare equal; any other
	 * value passes through unchanged.
	 */
	private static String normalizeLanguage(String lang) {
		if(lang == null) {
			return null;
		}
		switch (lang) {
			case "iw":
			case "he":
				return "he";
			case "in":
			case "id":
				return "id";
			case "ji":
			case "yi":
				return "yi";
		}
		return lang;
	}

	/**
	 * Passes null resources so applyConfiguration falls back to the context's own.
	 */
	static Context createLocalizedContext(Context context, Configuration configuration) {
		return DeviceInfo.applyConfiguration(context, null, configuration);
	}

	/**
	 * From API 17 returns a new context built from the configuration and leaves resources
	 * untouched; below that it updates resources in place and returns the same context, so callers
	 * must use the returned context.
	 */
	static Context applyConfiguration(Context context, Resources resources, Configuration configuration)  {
		if(resources == null) {
			resources = context.getResources();
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			context = context.createConfigurationContext(configuration);
		} else {
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
		return context;
	}

	/**
	 * Never returns null: a failed computation becomes the empty string.
	 */
	public static String hmacSha256Hex(String data, String secret) {
		String digest = DeviceInfo.computeHmacHex(data, secret, "HmacSHA256");
		if(digest == null) {
			digest = "";
		}
		return digest;
	}

	/**
	 * Keys the MAC with the UTF-8 bytes of secret, signs the UTF-8 bytes of data and emits
	 * lowercase hex, two characters per byte, i.e. 64 characters for SHA-256. Checked crypto
	 * errors return null; a null data or secret throws instead.
	 */
	private static String computeHmacHex(String data, String secret, String algorithm) {
		try {
			byte[] keyBytes = secret.getBytes("UTF-8");
			SecretKeySpec signingKey = new SecretKeySpec(keyBytes, algorithm);
			Mac mac = Mac.getInstance(algorithm);
			mac.init(signingKey);

			byte[] messageBytes = data.getBytes("UTF-8");
			byte[] rawHmac = mac.doFinal(messageBytes);

			// Convert raw bytes to hex string
			StringBuilder hex = new StringBuilder();
			for (byte b : rawHmac) {
				// Masking with 0xFF maps a negative byte into 0-255, so -1 becomes ff rather than
				// ffffffff; values below 16 get a leading zero, so 10 is written 0a.
				String hexByte = Integer.toHexString(b & 0xFF);
				if (hexByte.length() == 1) {
					hex.append('0');
				}
				hex.append(hexByte);
			}
			return hex.toString();
		} catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
			return null;
		}
	}

}
