/*
 * Prepares server base URLs. normalizeUrl falls back to CitizenApi.apiBaseUrl, trims the result
 * and makes sure it ends with a slash. describeUrl cuts a URL down to scheme and authority for log
 * lines, keeping any port and dropping path and query.
 */
package com.obmeno.citizen.utils;

import com.obmeno.citizen.api.CitizenApi;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The main backend's base URL: CitizenApi joins it with paths written both as "/auth/sign_in" and as
 * "issues/...", so the base ends with a slash (a server reads the doubled slash as one).
 */
public class UrlUtils {

    /** The given base with a trailing slash; an empty base is the main backend's API base. */
    public static String normalizeUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            url = CitizenApi.apiBaseUrl;
        }
        url = url.trim();
        // Trimming comes before the slash test, so a base with trailing spaces still ends in
        // exactly one slash and not in a slash after the spaces.
        return url.endsWith("/") ? url : url + "/";
    }

    /** A short description of a URL for the log: its scheme and host, or why there is none. */
    public static String describeUrl(String url) {
        if (url == null || url.trim().length() == 0) {
            return "(not set)";
        }
        try {
            URL parsed = new URL(url.trim());
            return parsed.getProtocol() + "://" + parsed.getAuthority();
        } catch (MalformedURLException e) {
            return "(malformed) " + url;
        }
    }
}
