/*
 * Holds the server root and endpoint strings; each endpoint is built by appending its path segment
 * to the shared private API prefix.
 */
package com.garvedor.freelivestream.Utils;

public class ApiUtils {

    private static final String BASE_API = "http://api.example/cricketapp/public/api/";
    public static final String BASE = "http://api.example/cricketapp/public/";
    public static final String GAME_API = BASE_API + "games";
    public static final String REVIEW_CHECK_API = BASE_API + "reviewCheck";
    public static final String GAME_HIGHLIGHTS = BASE_API + "highlights";
    public static String REFERRED_BY = "";
}
