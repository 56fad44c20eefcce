/*
 * Wraps one SharedPreferences file with typed getters and setters, each bound to a fixed key and
 * to a default that is returned when the key is absent. Every setter goes through a private put
 * that opens its own editor and applies it, so values are written one at a time. setUserData
 * instead batches the whole profile in a single editor. The parsed menu list in the field follows
 * the stored JSON only while writes go through setMenuList; writes made directly through
 * getSharedPreferences do not refresh it.
 */
package com.obmeno.citizen.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmeno.citizen.model.MenuItem2;
import com.obmeno.citizen.model.User;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The app's stored settings, session and paging state, one SharedPreferences key per value. The
 * menu list is kept as JSON and held parsed in memory until resetCache().
 */
public class AppPreferences {

    /**
     * Gson needs the generic type captured by this anonymous TypeToken subclass to rebuild
     * MenuItem2 elements; with a raw List class it would yield untyped maps.
     */
    private static final Type MENU_LIST_TYPE = new TypeToken<List<MenuItem2>>() {}.getType();
    /**
     * These are the keys cleared at the start of setUserData. login_provider, verified and
     * logged_in are not among them, so a null user leaves those three as they were.
     */
    private static final String[] USER_KEYS = {"user_id", "first_name", "last_name", "email", "mobile_number", "gender", "address", "avatar_url", "token"};

    private final SharedPreferences prefs;
    /**
     * When menu_list is absent, Gson returns null for the null input, so this stays null and every
     * getMenuList call reads the preference again.
     */
    private List<MenuItem2> menuList;

    public AppPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public SharedPreferences getSharedPreferences() { return prefs; }

    /**
     * The overload is picked by the type of the default, so a long key must be read with a long
     * literal such as 0L. Reading a key with a getter of a different type from the one it was
     * written with throws ClassCastException.
     */
    private String get(String key, String def) { return prefs.getString(key, def); }
    private int get(String key, int def) { return prefs.getInt(key, def); }
    private long get(String key, long def) { return prefs.getLong(key, def); }
    private boolean get(String key, boolean def) { return prefs.getBoolean(key, def); }
    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after a set sees the new value.
     */
    private void put(String key, String value) { prefs.edit().putString(key, value).apply(); }
    private void put(String key, int value) { prefs.edit().putInt(key, value).apply(); }
    private void put(String key, long value) { prefs.edit().putLong(key, value).apply(); }
    private void put(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }

    // session and user
    public boolean isLoggedIn() { return get("logged_in", false); }
    /**
     * logged_in and verified are also written by setUserData, which replaces whatever was set
     * here.
     */
    public void setLoggedIn(boolean value) { put("logged_in", value); }
    public boolean isVerified() { return get("verified", false); }
    public void setVerified(boolean value) { put("verified", value); }
    public String getToken() { return get("token", ""); }
    public void setToken(String value) { put("token", value); }
    public String getDeviceToken() { return get("device_token", ""); }
    public void setDeviceToken(String value) { put("device_token", value); }
    public String getDeviceId() { return get("device_id", ""); }
    public String getUserId() { return get("user_id", ""); }
    public void setUserId(String value) { put("user_id", value); }
    /**
     * user_type and worker_type have no setter in this class and read 0 until something writes
     * them.
     */
    public int getUserType() { return get("user_type", 0); }
    public String getFirstName() { return get("first_name", ""); }
    public void setFirstName(String value) { put("first_name", value); }
    public String getLastName() { return get("last_name", ""); }
    public void setLastName(String value) { put("last_name", value); }
    public String getName() { return get("name", ""); }
    public String getUserName() { return get("user_name", ""); }
    public String getEmail() { return get("email", ""); }
    public void setEmail(String value) { put("email", value); }
    public String getMobileNumber() { return get("mobile_number", ""); }
    public void setMobileNumber(String value) { put("mobile_number", value); }
    public void setNewMobileNumber(String value) { put("new_mobile_number", value); }
    public void setMobileChangePending(boolean value) { put("mobile_change_pending", value); }
    public String getGender() { return get("gender", ""); }
    public void setGender(String value) { put("gender", value); }
    public String getAge() { return get("age", ""); }
    public String getAddress() { return get("address", ""); }
    public void setAddress(String value) { put("address", value); }
    public String getAvatarUrl() { return get("avatar_url", ""); }
    public void setAvatarUrl(String value) { put("avatar_url", value); }
    public String getLoginProvider() { return get("login_provider", ""); }
    public void setLoginProvider(String value) { put("login_provider", value); }
    /**
     * Any stored provider of non-zero length counts as a social login. A null provider passed to
     * putString removes the key, which then reads as the default and counts as none.
     */
    public boolean isSocialLogin() { return !getLoginProvider().isEmpty(); }
    public String getZoneId() { return get("zone_id", ""); }
    public void setZoneId(String value) { put("zone_id", value); }
    public String getZoneName() { return get("zone_name", ""); }
    public void setZoneName(String value) { put("zone_name", value); }
    public String getWardId() { return get("ward_id", ""); }
    public void setWardId(String value) { put("ward_id", value); }
    public String getWardName() { return get("ward_name", ""); }
    public void setWardName(String value) { put("ward_name", value); }
    public String getSecurityPin() { return get("security_pin", ""); }
    public void setSecurityPin(String value) { put("security_pin", value); }
    /**
     * Unlike most string getters, this one defaults to null, which hasRwaMembership treats as not
     * a member; passing null to the setter removes the key.
     */
    public String getRwaMembershipId() { return get("rwa_membership_id", null); }
    public void setRwaMembershipId(String value) { put("rwa_membership_id", value); }
    public boolean hasRwaMembership() { return getRwaMembershipId() != null; }
    public String getRwaOfficeId() { return get("rwa_office_id", null); }
    public void setRwaOfficeId(String value) { put("rwa_office_id", value); }
    public boolean isQuarantined() { return get("quarantined", false); }
    public void setQuarantined(boolean value) { put("quarantined", value); }
    public String getPositiveCaseId() { return get("positive_case_id", ""); }
    public String getPositiveDate() { return get("positive_date", ""); }
    public String getSosContacts() { return get("sos_contacts", ""); }
    public void setSosContacts(String value) { put("sos_contacts", value); }
    /**
     * Reads the same nodal_officers key that setNodalOfficers writes, and returns null when it was
     * never set.
     */
    public String getJurisdictions() { return get("nodal_officers", null); }
    public int getWorkerType() { return get("worker_type", 0); }
    public void setEmployeeId(int value) { put("employee_id", value); }
    public void setEmployeeName(String value) { put("employee_name", value); }
    public void setEmployeeMobile(String value) { put("employee_mobile", value); }
    public void setEmployeeDepartment(String value) { put("employee_department", value); }
    public void setEmployeeWard(String value) { put("employee_ward", value); }
    public void setEmployeeDesignation(String value) { put("employee_designation", value); }
    public String getUsername() { return get("username", ""); }
    public String getPassword() { return get("password", ""); }
    public void setLogoutFlag(boolean value) { put("logout_flag", value); }

    /** Writes the user's profile keys and logged-in and verified as the user is verified, or removes the keys for null. */
    public void setUserData(User user) {
        // One editor for the whole profile, so the removals and the new values land together in a
        // single apply.
        SharedPreferences.Editor editor = prefs.edit();
        // The old profile keys are cleared first, so a field that is missing on the new user does
        // not survive from the previous one. This matters for the avatar, which is written only
        // when present.
        for (String key : USER_KEYS) editor.remove(key);
        if (user != null) {
            editor.putString("user_id", user.getUserId()).putString("first_name", user.getFirstName()).putString("last_name", user.getLastName())
                    .putString("email", user.getEmail()).putString("mobile_number", user.getMobileNumber()).putString("gender", user.getGender())
                    .putString("address", user.getAddress()).putString("login_provider", user.getLoginProvider()).putString("token", user.getSessionToken());
            if (user.getAvatar() != null) editor.putString("avatar_url", user.getAvatar().getUrl());
            // logged_in follows verified, so an unverified user is stored but reads as logged out;
            // with a null user both flags keep their old values.
            editor.putBoolean("verified", user.isVerified()).putBoolean("logged_in", user.isVerified());
        }
        editor.apply();
    }

    // location
    public String getLatitude() { return get("latitude", ""); }
    public String getLongitude() { return get("longitude", ""); }
    public String getLocality() { return get("locality", ""); }
    public void setLocationAvailable(boolean value) { put("location_available", value); }
    public boolean isLocationRationaleShown() { return get("location_rationale_shown", false); }
    public void setLocationRationaleShown(boolean value) { put("location_rationale_shown", value); }

    // app and city configuration
    public String getLanguage() { return get("language", "en"); }
    public void setLanguage(String value) { put("language", value); }
    public void setAppName(String value) { put("app_name", value); }
    public void setPhone(String value) { put("phone", value); }
    public void setFlag(String value) { put("flag", value); }
    public void setSupportEmail(String value) { put("support_email", value); }
    public void setSupportPhone(String value) { put("support_phone", value); }
    public void setSupportUrl(String value) { put("support_url", value); }
    public void setShareUrl(String value) { put("share_url", value); }
    public void setHelpUrl(String value) { put("help_url", value); }
    public void setHelpEmail(String value) { put("help_email", value); }
    public void setHelpNumber(String value) { put("help_number", value); }
    public void setMapKey(String value) { put("map_key", value); }
    public String getCityName() { return get("city_name", ""); }
    public void setCityName(String value) { put("city_name", value); }
    public String getStateName() { return get("state_name", ""); }
    public void setStateName(String value) { put("state_name", value); }
    public void setCityId(String value) { put("city_id", value); }
    public void setCityCode(String value) { put("city_code", value); }
    public void setCountry(String value) { put("country", value); }
    public void setDistrict(String value) { put("district", value); }
    public String getPostalCode() { return get("postal_code", ""); }
    public void setPostalCode(String value) { put("postal_code", value); }
    public void setLocaleCode(String value) { put("locale_code", value); }
    public void setSyncInterval(int value) { put("sync_interval", value); }
    public void setRefreshInterval(int value) { put("refresh_interval", value); }
    public void setMaxAttachments(int value) { put("max_attachments", value); }
    public int getPageSize() { return get("page_size", 0); }
    public void setPageSize(int value) { put("page_size", value); }
    public void setDefaultZoneId(int value) { put("default_zone_id", value); }
    public void setDefaultWardId(int value) { put("default_ward_id", value); }
    public void setDefaultCategoryId(int value) { put("default_category_id", value); }
    public void setDefaultDepartmentId(int value) { put("default_department_id", value); }
    public void setSyncEnabled(boolean value) { put("sync_enabled", value); }
    public void setOfflineMode(boolean value) { put("offline_mode", value); }
    public boolean isPhotoMandatory() { return get("photo_mandatory", false); }
    public int getLoaderMode() { return get("loader_mode", 0); }
    public int getPendingUploadCount() { return get("pending_upload_count", 0); }
    public void setNodalOfficers(String value) { put("nodal_officers", value); }

    /** True only on the first call ever: the flag is cleared as it is read. */
    public boolean isFirstLaunch() {
        // A missing key reads as true, and false is written on that same read, so two calls in one
        // launch give true and then false.
        boolean first = get("first_launch", true);
        if (first) put("first_launch", false);
        return first;
    }

    /**
     * Reads true until the key is written, and no setter for it exists in this class.
     */
    public boolean isFilterResetRequired() { return get("filter_reset_required", true); }

    // versions of the synced reference data
    public int getCategoryVersion() { return get("category_version", 0); }
    public void setCategoryVersion(int value) { put("category_version", value); }
    public int getZoneVersion() { return get("zone_version", 0); }
    public void setZoneVersion(int value) { put("zone_version", value); }
    public int getIssueStatusVersion() { return get("issue_status_version", 0); }
    public void setIssueStatusVersion(int value) { put("issue_status_version", value); }
    public int getDepartmentVersion() { return get("department_version", 0); }
    public void setDepartmentVersion(int value) { put("department_version", value); }
    public int getChannelsVersion() { return get("channels_version", 0); }
    public void setChannelsVersion(int value) { put("channels_version", value); }
    public int getRwaOfficeVersion() { return get("rwa_office_version", 0); }
    public void setRwaOfficeVersion(int value) { put("rwa_office_version", value); }
    public int getChecklistVersion() { return get("checklist_version", 0); }
    public void setChecklistVersion(int value) { put("checklist_version", value); }
    public int getNodalOfficerVersion() { return get("nodal_officer_version", 0); }
    public void setNodalOfficerVersion(int value) { put("nodal_officer_version", value); }
    public int getSwachhFeedbackVersion() { return get("swachh_feedback_version", 0); }
    public void setSwachhFeedbackVersion(int value) { put("swachh_feedback_version", value); }
    public int getMenuVersion() { return get("menu_version", 0); }
    public void setMenuVersion(int value) { put("menu_version", value); }
    public long getLastUpgradePromptTime() { return get("last_upgrade_prompt_time", 0L); }
    public void setLastUpgradePromptTime(long value) { put("last_upgrade_prompt_time", value); }

    public List<MenuItem2> getMenuList() {
        // The JSON is parsed once and the same list object is served afterwards. Changes a caller
        // makes to the returned list are seen by later callers but are not stored until
        // setMenuList is called.
        if (menuList == null) menuList = new Gson().fromJson(get("menu_list", null), MENU_LIST_TYPE);
        return menuList;
    }

    public void setMenuList(List<MenuItem2> value) {
        menuList = value;
        // The field is set before the write, so the next getMenuList returns this same list
        // without parsing. Gson serialises a null value to the text null, which parses back to
        // null.
        put("menu_list", new Gson().toJson(value, MENU_LIST_TYPE));
    }

    /** Drops the parsed menu list, so the next read parses the stored JSON again. */
    public void resetCache() { menuList = null; }

    // list paging, shared by the list screens
    public int getCurrentPage() { return get("current_page", 1); }
    /**
     * Paging starts at page 1, while the totals and the loaded count start at 0. Because all list
     * screens share these keys, the values one screen leaves behind are what the next screen
     * reads.
     */
    public void setCurrentPage(int value) { put("current_page", value); }
    public int getTotalPages() { return get("total_pages", 0); }
    public void setTotalPages(int value) { put("total_pages", value); }
    public int getTotalItemCount() { return get("total_item_count", 0); }
    public void setTotalItemCount(int value) { put("total_item_count", value); }
    public int getLoadedCount() { return get("loaded_count", 0); }
    public void setLoadedCount(int value) { put("loaded_count", value); }
    public int getRecordLimit() { return get("record_limit", 0); }
    /**
     * The stored flag records that the first load is done, so an absent key means an initial load
     * is still due.
     */
    public boolean isInitialLoad() { return !get("initial_load_done", false); }
    public void setInitialLoadDone(boolean value) { put("initial_load_done", value); }
    public int getLastUpdated() { return get("last_updated", 0); }
    public void setLastUpdated(int value) { put("last_updated", value); }
    public void setSavedZone(String value) { put("saved_zone", value); }
    public void setSavedWard(String value) { put("saved_ward", value); }
    /**
     * Read with the long overload to match the long stored by the setter; reads 0 until a time has
     * been stored.
     */
    public long getWeatherUpdatedAt() { return get("weather_updated_at", 0L); }
    public void setWeatherUpdatedAt(long value) { put("weather_updated_at", value); }
}
