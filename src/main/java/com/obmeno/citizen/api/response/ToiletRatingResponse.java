package com.obmeno.citizen.api.response;

/**
 * Reply to rating a toilet; nothing in it is read.
 */
public class ToiletRatingResponse {
}
