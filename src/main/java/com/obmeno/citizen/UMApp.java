/*
 * Sets up process-wide state when the app starts and hands it out through a static singleton and
 * helper methods. onCreate stores the instance, then builds the preferences wrapper over a private
 * SharedPreferences file and applies the saved language. It then opens the database helper, starts
 * the Places client, either starts a crash-report session or opts out of Google Analytics, loads
 * search filter row 1, builds the image loader and creates the analytics tracker. applyConfig
 * copies a server response into preferences and replaces the lookup tables in the database.
 * encrypt and decrypt wrap AesCipher, with a 16-character hex IV carried at the end of the cipher
 * text.
 */
package com.obmeno.citizen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.crashreport.client.MintClient;
import com.obmeno.citizen.model.ApiResponse;
import com.obmeno.citizen.model.Category;
import com.obmeno.citizen.model.Checklist;
import com.obmeno.citizen.model.Department;
import com.obmeno.citizen.model.IssueChannel;
import com.obmeno.citizen.model.IssueStatus;
import com.obmeno.citizen.model.SearchFilter;
import com.obmeno.citizen.model.SubCategory;
import com.obmeno.citizen.model.SubCategoryChannel;
import com.obmeno.citizen.model.SwachhQuestions;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.citizen.database.DatabaseHelper;
import com.obmeno.citizen.utils.AesCipher;
import com.obmeno.citizen.utils.AppPreferences;
import com.obmeno.citizen.utils.Logger;
import com.obmeno.sanand.R;
import com.imageloader.core.ImageLoader;
import com.imageloader.core.LruImageCache;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class UMApp extends Application {

	/**
	 * Assigned first thing in onCreate and never cleared; dpToPx, setGridViewHeight and
	 * applyConfig all go through getInstance, so they must only be called after onCreate has run.
	 */
	private static UMApp instance;

	public static boolean logEnabled;
	/**
	 * Read once in onCreate: false starts the crash-report session, true opts this app out of
	 * Google Analytics instead.
	 */
	public static boolean analyticsMode;
	public static PlacesClient placesClient;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Preferences must exist before setLocale, because the saved language is read from them.
		prefs = new AppPreferences(getSharedPreferences("citizen.prefs", Context.MODE_PRIVATE));
		setLocale(prefs.getLanguage());
		// Opened before the search filter load below, which reads through this helper.
		dbHelper = new DatabaseHelper(this);

		// Places has to be initialized with the key before createClient will work.
		Places.initialize(getApplicationContext(), getString(R.string.google_direction_key));
		placesClient = Places.createClient(this);

		if (!analyticsMode) {
			MintClient.initSession(this, getResources().getString(R.string.mint_key));
		}else{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance((Context) this);
			analytics.setAppOptOut(true);
		}
		// Loads the saved filter row with id 1, then its categories, subcategories, zones and
		// wards. If any step throws, only the message is logged and startup continues, so
		// getSearchFilter can return null or a partly loaded filter.
		try {
			searchFilter = dbHelper.findById(SearchFilter.class, 1);
			searchFilter.loadCategories(this, false);
			searchFilter.loadSubCategories(this, false);
			searchFilter.loadZones();
			searchFilter.loadWards();
		} catch (Exception ex) {
			Logger.error(ex.getMessage());
		}

		// The memory cache is built with a size argument of 50 * 1024 * 1024 = 52,428,800.
		new ImageLoader.ImageLoaderBuilder(this).setMemoryCache(new LruImageCache(50 * 1024 * 1024)).build();

		// The tracker is created here because trackScreen and trackEvent use mTracker directly and
		// never call getTracker.
		getTracker();
	}

	private Tracker mTracker;
	private SearchFilter searchFilter;

	/**
	 * Synchronized lazy set-up, so only the first call configures Google Analytics; later calls
	 * return the same tracker. A local dispatch period of 0 means hits wait for an explicit
	 * dispatchLocalHits, which both tracking methods call after each send.
	 */
	synchronized public Tracker getTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance((Context) this);
			analytics.enableAutoActivityReports(this);
			analytics.setDryRun(true);
			analytics.setLocalDispatchPeriod(0);

			mTracker = analytics.newTracker(getString(R.string.google_analytics_id));
		}
		return mTracker;
	}

	public static UMApp getInstance() {
		return instance;
	}

	public boolean isValidEmail(EditText editText) {
		String regex = "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(editText.getText().toString());
		if (matcher.matches()) return true;
		else return false;
	}

	private DatabaseHelper dbHelper;
	private AppPreferences prefs;

	public AppPreferences getPrefs() {
		return prefs;
	}

	/**
	 * Changes the configuration of this app's Resources and also the JVM default Locale.
	 * formatDate reads that default, so month names follow the chosen language.
	 */
	public void setLocale(String lang) {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(lang);
		Locale.setDefault(conf.locale);
		res.updateConfiguration(conf, dm);
	}

	/**
	 * Gujarati ("gu") ignores the weight and always returns the shruti font. Otherwise 4 is bold,
	 * 3 semibold, 2 regular and 1 light, and any other value gives Typeface.DEFAULT. Each call
	 * loads the asset again, with no caching.
	 */
	public Typeface getTypeface(int value) {
		if (prefs.getLanguage().equals("gu")) {
			return Typeface.createFromAsset(getAssets(), "fonts/shruti.ttf");
		} else if (value == 4) {
			return Typeface.createFromAsset(getAssets(), "fonts/Proxima-Nova-Bold.ttf");
		} else if (value == 3) {
			return Typeface.createFromAsset(getAssets(), "fonts/Proxima-Nova-Semibold.ttf");
		} else if (value == 2) {
			return Typeface.createFromAsset(getAssets(), "fonts/Proxima-Nova-Regular.ttf");
		} else if (value == 1) {
			return Typeface.createFromAsset(getAssets(), "fonts/Proxima-Nova-Light.ttf");
		}
		return Typeface.DEFAULT;
	}

	/**
	 * applyConfig fetches the helper through this getter for every table write, so it gets a
	 * reopened helper if one has been closed.
	 */
	public DatabaseHelper getDbHelper() {
		// logout closes the helper; a later sign-in gets an open one
		if (!dbHelper.isOpen()) dbHelper = new DatabaseHelper(this);
		return dbHelper;
	}

	public SearchFilter getSearchFilter() {
		return searchFilter;
	}

	public void preloadSearchFilter() {
		try {
			SearchFilter searchFilter = dbHelper.findById(SearchFilter.class, 1);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel. For example,
	 * 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
	 */
	public static int dpToPx(float dp) {
		float density = UMApp.getInstance().getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * The package always looks up its own name, so NameNotFoundException is wrapped in a
	 * RuntimeException rather than passed to callers.
	 */
	public static int getVersionCode(Context context) {
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Both patterns use the default Locale set by setLocale. The complaint-info form puts the time
	 * on a second line after the date.
	 */
	public String formatDate(Date date, boolean isComplaintInfoActivity) {

		if (isComplaintInfoActivity) {
			return new SimpleDateFormat("dd-MMM-yyyy\nhh:mm a", Locale.getDefault()).format(date);
		} else {
			return new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.getDefault()).format(date);
		}
	}

	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		// On the platform this call needs the phone-state permission; without it, a
		// SecurityException is thrown.
		return telephonyManager.getDeviceId();
	}

	/**
	 * Only the first character changes; null or empty input gives "". For example, "acme" becomes
	 * "Acme", and "Acme" comes back as is.
	 */
	public static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The check is case sensitive and stops the manufacturer appearing twice. Manufacturer
		// "acme" with model "X1" gives "Acme X1", while model "acme X1" gives "Acme X1" from the
		// model alone.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Measures the first item with unspecified specs (0, 0) and takes its height for every row,
	 * then sets an explicit height that fits all rows.
	 */
	public static void setGridViewHeight(GridView gridView, int columnNumber) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		int items = adapter.getCount();
		int rows = 0;
		View listItem = adapter.getView(0, null, gridView);
		listItem.measure(0, 0);
		totalHeight = listItem.getMeasuredHeight();
		// With 7 items and 3 columns, x = 7 / 3 = 2 (integer division), and remainder 1 makes rows
		// 3, so the height is 3 item heights plus 3 grid spacings. When items do not exceed the
		// column count, rows stays 0: the height is one item and no spacing is added.
		if (items > columnNumber) {
			float x = items / columnNumber;
			rows = (items % columnNumber != 0) ? (int) (x + 1) : (int) (x);
			totalHeight *= rows;
		}
		totalHeight = (int) (totalHeight + rows * UMApp.getInstance().getResources().getDimension(R.dimen.grid_spacing));
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}

	/**
	 * Numeric settings are written only when non-zero, so a zero from the server keeps the stored
	 * value. String fields are written as received, so null values replace what was stored.
	 * getCity() is dereferenced without a check and must not be null.
	 */
	public void applyConfig(ApiResponse apiResponse) {
		AppPreferences prefs = UMApp.getInstance().getPrefs();

		if (apiResponse.getSyncInterval() != 0) {
			prefs.setSyncInterval(apiResponse.getSyncInterval());
		}
		if (apiResponse.getMaxAttachments() != 0) {
			prefs.setMaxAttachments(apiResponse.getMaxAttachments());
		}
		if (apiResponse.getRefreshInterval() != 0) {
			prefs.setRefreshInterval(apiResponse.getRefreshInterval());
		}
		if (apiResponse.getPageSize() != 0) {
			prefs.setPageSize(apiResponse.getPageSize());
		}
		if (apiResponse.getDefaultZoneId() != 0) {
			prefs.setDefaultZoneId(apiResponse.getDefaultZoneId());
		}
		if (apiResponse.getDefaultWardId() != 0) {
			prefs.setDefaultWardId(apiResponse.getDefaultWardId());
		}
		if (apiResponse.getDefaultCategoryId() != 0) {
			prefs.setDefaultCategoryId(apiResponse.getDefaultCategoryId());
		}
		if (apiResponse.getDefaultDepartmentId() != 0) {
			prefs.setDefaultDepartmentId(apiResponse.getDefaultDepartmentId());
		}

		// A missing support email is stored as "" rather than null.
		if (apiResponse.getCity().getSupportEmail() == null) {
			prefs.setSupportEmail("");
		} else {
			prefs.setSupportEmail(apiResponse.getCity().getSupportEmail());
		}
		prefs.setAppName(apiResponse.getAppName());
		prefs.setLanguage(apiResponse.getLanguage());
		prefs.setPhone(apiResponse.getPhone());
		prefs.setEmail(apiResponse.getEmail());
		prefs.setSupportPhone(apiResponse.getCity().getSupportPhone());
		prefs.setAddress(apiResponse.getAddress());
		prefs.setFlag(apiResponse.getFlag());
		prefs.setCityName(apiResponse.getCity().getCityName());
		prefs.setStateName(apiResponse.getCity().getStateName());
		prefs.setCityId(apiResponse.getCity().getCityId());
		// The stored user is kept when the response carries none.
		if (apiResponse.getUser() != null) prefs.setUserData(apiResponse.getUser());
		prefs.setCountry(apiResponse.getCity().getCountry());
		prefs.setPostalCode(apiResponse.getCity().getPostalCode());
		prefs.setDistrict(apiResponse.getCity().getDistrict());
		prefs.setLocaleCode(apiResponse.getCity().getLocale().getCode());
		prefs.setCityCode(apiResponse.getCity().getCityCode());
		// Every config that is applied turns sync on and offline mode off.
		prefs.setSyncEnabled(true);
		prefs.setOfflineMode(false);
		prefs.setSupportUrl(apiResponse.getSupportUrl());

		prefs.setShareUrl(apiResponse.getShareUrl());

		prefs.setMapKey(apiResponse.getCity().getMapKey());
		prefs.setHelpUrl(apiResponse.getCity().getHelpUrl());

		// Category Sync
		if (apiResponse.getCategories() != null) {
			// Clears categories, subcategories and their channel links before saving, so no stale
			// rows are left. An SQLException stops the rest of this block, but the zone and later
			// blocks still run.
			try {
				UMApp.getInstance().getDbHelper().deleteAll(Category.class);
				UMApp.getInstance().getDbHelper().deleteAll(SubCategory.class);
				UMApp.getInstance().getDbHelper().deleteAll(SubCategoryChannel.class);
				UMApp.getInstance().getDbHelper().saveAll(Category.class, apiResponse.getCategories());
				for (int i = 0; i < apiResponse.getCategories().size(); i++) {
					UMApp.getInstance().getDbHelper().saveAll(SubCategory.class, apiResponse.getCategories().get(i).getSubcategories());
				}
				for (int i = 0; i < apiResponse.getCategories().size(); i++) {
					List<SubCategory> temp = apiResponse.getCategories().get(i).getSubcategories();
					if (temp != null) {
						UMApp.getInstance().getDbHelper().saveAll(SubCategory.class, temp);
						for (int j = 0; j < temp.size(); j++) {//save sub cat channel
							SubCategory subCategory = temp.get(j);
							if (subCategory != null && subCategory.getChannelIds() != null) {
								// channelIds is comma-separated, so "1,4" gives two
								// SubCategoryChannel rows, with channel ids "1" and "4", both
								// linked to this subcategory.
								List<String> channels = new ArrayList<>(Arrays.asList(subCategory.getChannelIds().split(",")));
								for (int k = 0; k < channels.size(); k++) {
									SubCategoryChannel subCategoryChannel = new SubCategoryChannel();
									subCategoryChannel.setSubCategory(subCategory);
									subCategoryChannel.setChannelId(channels.get(k));
									UMApp.getInstance().getDbHelper().saveOrUpdate(SubCategoryChannel.class, subCategoryChannel);
								}
							}
						}
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Zone
		if (apiResponse.getZones() != null) {
			// Wards are deleted together with zones and saved again from each zone's list, so
			// wards always follow the latest zones.
			try {
				prefs.setSyncEnabled(true);
				UMApp.getInstance().getDbHelper().deleteAll(Zone.class);
				UMApp.getInstance().getDbHelper().deleteAll(Ward.class);
				UMApp.getInstance().getDbHelper().saveAll(Zone.class, apiResponse.getZones());
				for (int i = 0; i < apiResponse.getZones().size(); i++) {
					UMApp.getInstance().getDbHelper().saveAll(Ward.class, apiResponse.getZones().get(i).getWards());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		//Issues status
		if (apiResponse.getIssueStatuses() != null) {
			// Each table below is replaced only when its list is non-null. A null list keeps the
			// existing rows, and an empty list clears them.
			try {
				UMApp.getInstance().getDbHelper().deleteAll(IssueStatus.class);
				UMApp.getInstance().getDbHelper().saveAll(IssueStatus.class, apiResponse.getIssueStatuses());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (apiResponse.getDepartments() != null) {
			try {
				UMApp.getInstance().getDbHelper().deleteAll(Department.class);
				UMApp.getInstance().getDbHelper().saveAll(Department.class, apiResponse.getDepartments());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			Logger.debug("getDepartments null");
		}
		if (apiResponse.getIssueChannels() != null) {// issue channel
			try {
				UMApp.getInstance().getDbHelper().deleteAll(IssueChannel.class);
				UMApp.getInstance().getDbHelper().saveAll(IssueChannel.class, apiResponse.getIssueChannels());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (apiResponse.getChecklists() != null) {// checklist
			try {
				UMApp.getInstance().getDbHelper().deleteAll(Checklist.class);
				UMApp.getInstance().getDbHelper().saveAll(Checklist.class, apiResponse.getChecklists());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (apiResponse.getSwachhQuestions() != null) {// swachh questions
			try {
				UMApp.getInstance().getDbHelper().deleteAll(SwachhQuestions.class);
				UMApp.getInstance().getDbHelper().saveAll(SwachhQuestions.class, apiResponse.getSwachhQuestions());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		// The stored token is replaced only when the response carries one.
		if (apiResponse.getToken() != null) {
			prefs.setToken(apiResponse.getToken());
		}

	}

	public String encrypt(String clearText) {
		String encryptedData = "";
		try {
			AesCipher cipher = new AesCipher();
			// The key comes from AesCipher itself, and the key size is set to 16 before
			// encrypting. The output is the trimmed cipher text followed by the 16-character IV
			// that decrypt strips off. Any exception is printed and "" is returned.
			String key = AesCipher.getKey();
			AesCipher.setKeySize(16);
			// random IV for each message, appended to the cipher text
			String iv = randomIv();
			Logger.debug("iv Key  " + iv);
			encryptedData = cipher.encrypt(clearText, key, iv).trim();
			encryptedData += iv.trim();
			Logger.debug("encryptedData " + encryptedData);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return encryptedData;
	}

	/**
	 * 8 random bytes, each formatted as two lowercase hex digits (negative bytes included), always
	 * give exactly 16 characters, which matches the fixed 16 that decrypt takes from the end.
	 */
	private static String randomIv() {
		byte[] bytes = new byte[8];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder(16);
		for (byte b : bytes) {
			sb.append(String.format(Locale.US, "%02x", b));
		}
		return sb.toString();
	}

	/**
	 * IllegalBlockSizeException is rethrown so callers can react to it. Every other failure,
	 * including input shorter than 16 characters (the substring then throws), is printed and gives
	 * "".
	 */
	public String decrypt(String chiperText) throws IllegalBlockSizeException {
		String decrypted = "";
		try {
			AesCipher cipher = new AesCipher();
			String key = AesCipher.getKey();
			// the last 16 characters hold the IV
			String iv = chiperText.substring(chiperText.length() - 16, chiperText.length());
			String encryptedData = chiperText.substring(0, chiperText.length() - 16);
			decrypted = cipher.decrypt(encryptedData, key, iv);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return decrypted;
	}

	/**
	 * Base64-decodes the text, skips a 4-byte prefix and gunzips the rest as UTF-8. Data of 4
	 * bytes or fewer gives "", and a broken gzip stream throws IOException to the caller.
	 */
	public String decodeGzipBase64(String gzipBase64String) throws IOException {
		byte[] compressed = Base64.decode(gzipBase64String.getBytes(), Base64.DEFAULT);
		if (compressed.length > 4) {
			// the first 4 bytes precede the gzip stream
			GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(compressed, 4, compressed.length - 4));
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int value = 0;
			// Copies one byte at a time until read returns -1 at the end of the stream.
			while (value != -1) {
				value = gzipInputStream.read();
				if (value != -1) {
					byteArrayOutputStream.write(value);
				}
			}
			gzipInputStream.close();
			byteArrayOutputStream.close();
			return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
		} else {
			return "";
		}
	}

	/**
	 * urlIcons and resIcons are parallel, 26 entries each: a match at index i returns resIcons[i],
	 * so any new entry must go at the same position in both. The match is exact, query string
	 * included; no match or a null icon gives -1. Two different URLs map to ic_menu_toll_number.
	 */
	public int getIconResId(String icon) {
		String[] urlIcons = {
				"http://cdn.example/aco_citizen_sections/icons/570b/9597/1e8a/d66d/9e00/0029/original/imgpsh_fullsize.png?1460378294",
				"http://cdn.example/aco_citizen_sections/icons/570b/9947/1e8a/d66d/9e00/0032/original/ic_menu_helpline.png?1460544133",
				"http://cdn.example/aco_citizen_sections/icons/570b/99a4/1e8a/d66d/a200/0045/original/ic_menu_all_services.png?1460544293",
				"http://cdn.example/aco_citizen_sections/icons/570b/99eb/1e8a/d66d/9e00/0034/original/ic_menu_complaint.png?1460544309",
				"http://cdn.example/aco_citizen_sections/icons/570b/9a11/1e8a/d66d/a200/0046/original/ic_menu_quick_pay.png?1460544327",
				"http://cdn.example/aco_citizen_sections/icons/570b/9a4a/1e8a/d66d/a200/0047/original/ic_menu_traffic.png?1460544343",
				"http://cdn.example/aco_citizen_sections/icons/570b/9b0d/1e8a/d66d/a200/0049/original/ic_menu_whats_near_me.png?1460544375",
				"http://cdn.example/aco_citizen_sections/icons/570b/9b4e/1e8a/d66d/a200/004c/original/ic_menu_connect.png?1460544406",
				"http://cdn.example/aco_citizen_sections/icons/570b/9c09/1e8a/d66d/a200/0054/original/ic_menu_faq.png?1460544445",
				"http://cdn.example/aco_citizen_sections/icons/570c/9996/1e8a/d620/c500/0024/original/ic_menu_control_room.png?1460451346",
				"http://cdn.example/aco_citizen_sections/icons/570c/9ba0/1e8a/d620/b000/0032/original/ic_menu_police.png?1460451387",
				"http://cdn.example/aco_citizen_sections/icons/570c/9e3e/1e8a/d620/b000/0039/original/ic_menu_women_helpline.png?1460451427",
				"http://cdn.example/aco_citizen_sections/icons/570c/9eea/1e8a/d620/c500/003c/original/ic_menu_fire.png?1460451474",
				"http://cdn.example/aco_citizen_sections/icons/570c/9f76/1e8a/d620/b000/003b/original/ic_menu_ambulance.png?1460537361",
				"http://cdn.example/aco_citizen_sections/icons/570c/a048/1e8a/d620/b000/003d/original/helpline.png?1460537384",
				"http://cdn.example/aco_citizen_sections/icons/570c/a0b3/1e8a/d620/b000/0040/original/ic_menu_senior_citizen.png?1460537419",
				"http://cdn.example/aco_citizen_sections/icons/570c/a1f6/1e8a/d620/c500/004e/original/ic_menu_hospital.png?1460537763",
				"http://cdn.example/aco_citizen_sections/icons/570c/a2ce/1e8a/d620/b000/0051/original/ic_menu_toll_number.png?1460537491",
				"http://cdn.example/aco_citizen_sections/icons/570c/dbd7/1e8a/d620/b000/01ba/original/ic_menu_create_complain.png?1460460503",
				"http://cdn.example/aco_citizen_sections/icons/570c/dc33/1e8a/d620/c500/019f/original/ic_menu_view_all_complains.png?1460460595",
				"http://cdn.example/aco_citizen_sections/icons/570c/dc71/1e8a/d620/c500/01ae/original/ic_menu_write_feedback.png?1460460657",
				"http://cdn.example/aco_citizen_sections/icons/570c/dcb0/1e8a/d620/c500/01b1/original/ic_menu_toll_number.png?1460460720",
				"http://cdn.example/aco_citizen_sections/icons/570c/dce9/1e8a/d620/c500/01b4/original/ic_menu_search_complains.png?1460460777",
				"http://cdn.example/aco_citizen_sections/icons/570c/e897/1e8a/d649/6100/005d/original/whatsapp.png?1460463767",
				"http://cdn.example/aco_citizen_sections/icons/570c/a747/1e8a/d620/c500/006a/original/ic_menu_twitter_logo.png?1460447047",
				"http://cdn.example/aco_citizen_sections/icons/570c/a7ac/1e8a/d620/b000/008d/original/facebook_logo_250.png?1460447148",

		};
		Integer[] resIcons = {
				R.drawable.imgpsh_fullsize,
				R.drawable.ic_menu_helpline,
				R.drawable.ic_menu_all_services,
				R.drawable.ic_menu_complaint,
				R.drawable.ic_menu_quick_pay,
				R.drawable.ic_menu_traffic,
				R.drawable.ic_menu_whats_near_me,
				R.drawable.ic_menu_connect,
				R.drawable.ic_menu_faq,
				R.drawable.ic_menu_control_room,
				R.drawable.ic_menu_police,
				R.drawable.ic_menu_women_helpline,
				R.drawable.ic_menu_fire,
				R.drawable.ic_menu_ambulance,
				R.drawable.ic_menu_childhelpline,
				R.drawable.ic_menu_senior_citizen,
				R.drawable.ic_menu_hospital,
				R.drawable.ic_menu_toll_number,
				R.drawable.ic_menu_create_complain,
				R.drawable.ic_menu_view_all_complains,
				R.drawable.ic_menu_write_feedback,
				R.drawable.ic_menu_toll_number,
				R.drawable.ic_menu_search_complains,
				R.drawable.ic_menu_whatsapp,
				R.drawable.ic_menu_twitter_logo,
				R.drawable.ic_menu_facebook,
		};

		for (int i = 0; i < urlIcons.length; i++) {
			if (urlIcons[i].equals(icon)) {
				return resIcons[i];
			}
		}
		return -1;
	}


	/**
	 * Builds a new array on each call, so callers can change it without affecting others.
	 */
	public static Integer[] getIntroImages() {
		return new Integer[]{
				R.drawable.ic_intro_01,
				R.drawable.ic_intro_02,
				R.drawable.ic_intro_07,
				R.drawable.ic_intro_04,
				R.drawable.ic_intro_05,
				R.drawable.ic_intro_06,
		};
	}

	/**
	 * Sets the screen name on the shared tracker, so later hits sent from it carry that name too.
	 * The dispatch then sends the hit at once, since automatic dispatch was set to period 0 in
	 * getTracker.
	 */
	public void trackScreen(String screenName, Activity activity) {
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		GoogleAnalytics.getInstance(activity).dispatchLocalHits();
	}


	/**
	 * Uses the tracker created in onCreate; the hit goes out immediately through
	 * dispatchLocalHits.
	 */
	public void trackEvent(String category, String action, Activity activity) {
		mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
		GoogleAnalytics.getInstance(activity).dispatchLocalHits();
	}

	/**
	 * Returns obj02 whenever obj01 is null or "", even if obj02 is itself null or empty.
	 */
	public String firstNonEmpty(String obj01, String obj02) {
		return obj01 != null && !TextUtils.isEmpty(obj01) ? obj01 : obj02;
	}


}
