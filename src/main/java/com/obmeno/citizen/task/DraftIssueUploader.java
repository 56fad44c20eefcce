/*
 * Task that posts an issue and keeps the IdResult. The image file, title and description come from
 * the execute arguments, while the category, place, device and zone details come from setters.
 * Success needs the reply's own success flag, and exceptions, including missing execute arguments,
 * are logged and reported as failure.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.GeoLocationResult;
import com.obmeno.citizen.model.IdResult;

import com.google.android.gms.maps.model.LatLng;
import java.io.File;

/**
 * Uploads an issue, new or saved as a draft, through CitizenApi.postIssue. The execute arguments
 * are the image path (may be null), the title and the description. Only the RWA menu's complaint
 * goes to the stored RWA office.
 */
public class DraftIssueUploader extends TaskCallbacks {

    private String channelIds;
    private LatLng latLng;
    /**
     * Category ids are ints and default to 0 when their setters are not called.
     */
    private int categoryId;
    private int subCategoryId;
    private boolean fromDraft;
    private String address;
    private String appVersion;
    private String osVersion;
    private String deviceName;
    /**
     * Compared case-insensitively with "rwa" when the request is built, and null never matches.
     */
    private String menuName;
    private String officerUserId;
    private String propertyType;
    private String zoneId;
    private String zoneName;
    private String wardId;
    private String wardName;
    private String date;
    /**
     * Sent together with latLng and address, and all three are passed exactly as set, including
     * null.
     */
    private GeoLocationResult geoLocation;
    private boolean anonymous;
    private IdResult result;

    public DraftIssueUploader(final Context context, final ResultListener listener, final String loadingMessage, final boolean showDialog) {
        super(context, loadingMessage, listener, showDialog);
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        try {
            // With fewer than three execute arguments the args indexing throws, and the generic
            // catch turns that into a false result. A null first argument sends no file; otherwise
            // a File is built from the path without checking that it exists. The value derived
            // from menuName is non-null only when it equals "rwa" ignoring case. The flag after
            // address and the value after date are always false and null.
            result = new CitizenApi().postIssue(args[0] != null ? new File(args[0]) : null, args[1], args[2], categoryId, subCategoryId, latLng, geoLocation, address, false, appVersion, osVersion, deviceName, date, null, channelIds, "rwa".equalsIgnoreCase(menuName) ? "" : null, propertyType, officerUserId, zoneId, zoneName, wardId, wardName);
            // A reply whose success flag is false counts as failure, while getResult still returns
            // it.
            return result != null && result.isSuccess();
        } catch (final ApiException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public IdResult getResult() {
        return result;
    }

    public void setChannelIds(String channelIds) {
        this.channelIds = channelIds;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setSubCategoryId(int subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public void setFromDraft(boolean fromDraft) {
        this.fromDraft = fromDraft;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setOfficerUserId(String officerUserId) {
        this.officerUserId = officerUserId;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setWardId(String wardId) {
        this.wardId = wardId;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setGeoLocation(GeoLocationResult geoLocation) {
        this.geoLocation = geoLocation;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }
}
