/*
 * Process-wide static holder through which screens share the current position and the selected
 * place's details without intent extras. The values last only as long as the process.
 */
package com.obmeno.citizen.smartparking.utils;

/**
 * State shared by the smart-parking screens: the user's position and the place last opened.
 */
public class AppState {

    public static final String KEY_USER_ID = "user_id";

    /**
     * Stays 0.0 until the splash screen finds a location fix.
     */
    public static double currentLatitude;
    public static double currentLongitude;

    public static String parkingName;
    public static String parkingAddress;
    public static String carAvailable;
    public static String carCapacity;
    public static String bikeAvailable;
    public static String bikeCapacity;
    public static String parkingLatitude;
    public static String parkingLongitude;
    public static String imageUrl;
    public static String carCharge;
    public static String bikeCharge;
}
