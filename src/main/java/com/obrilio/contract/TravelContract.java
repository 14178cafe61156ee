/*
 * Names a travels table and its column keys as string constants only, with no SQL built from them;
 * ID_COLUMN matches TaxiOfferContract.PARENTTRAVEL.
 */
package com.obrilio.contract;

public class TravelContract {
    // table related
    public static final String TABLE_NAME = "travels";
    public static final String ID_COLUMN = "idtravel";
    public static final String SUBJECT_COLUMN = "subject";
    public static final String BODY_COLUMN = "body";
    public static final String ORIGEN_COLUMN = "origen";
    public static final String DESTINO_COLUMN = "destino";
    public static final String TYPE_COLUMN = "type";
    public static final String PASAJEROS_COLUMN = "pasajeros";
    public static final String MODERNO_COLUMN = "moderno";
    public static final String AIRE_COLUMN = "aire";
    public static final String DATECREATE_COLUMN = "datecreate";
    public static final String DATEUPDATE_COLUMN = "dateupdate";
    public static final String PRICE_COLUMN = "price";
    public static final String CLIENT_COLUMN = "client";
    public static final String DRIVER_COLUMN = "driver";
    /**
     * The name differs from the value here and for SENDTODRIVER_COLUMN, stored as senddriver, so
     * code must use the constants.
     */
    public static final String DATEPROGRAM_COLUMN = "program";
    public static final String ACCEPT_COLUMN = "accept";
    public static final String TEXT_COLUMN = "text";
    public static final String NOW_COLUMN = "now";
    public static final String SENDTODRIVER_COLUMN = "senddriver";
    /**
     * Same parent key as the ads, taxis and messages contracts.
     */
    public static final String PARENT_COLUMN = "parent";
}
