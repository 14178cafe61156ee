/*
 * Holds the short key strings for a location record: latitude, longitude, address, and the ids and
 * names of province, country and municipality. The private constructor blocks instantiation.
 */
package com.obrilio.contract;

public class PositionContract {
    // prevent instantiation
    private PositionContract(){};

    public static final String LAT = "lat";
    public static final String LON = "lon";
    public static final String ADDRESS = "add";
    public static final String PROVINCE_ID = "provid";
    public static final String PROVINCE_NAME = "provname";
    public static final String COUNTRY_ID = "countid";
    public static final String COUNTRY_NAME = "coutname";
    public static final String MUNICIPIO_ID = "muid";
    public static final String MUNICIPIO_NAME = "muname";
}
