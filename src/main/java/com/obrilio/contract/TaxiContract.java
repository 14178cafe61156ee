/*
 * Names a taxis table and the keys of its columns as string constants only; no SQL statement is
 * built here, so every value must match the storage or payload it is used with.
 */
package com.obrilio.contract;

public class TaxiContract {
    // prevent instantiation
    private TaxiContract(){};

    // table related
    public static final String TABLE_NAME = "taxis";
    public static final String ID_COLUMN = "idtaxi";
    public static final String TYPE_COLUMN = "type";
    public static final String CHAPA_COLUMN = "chapa";
    public static final String COLOR_COLUMN = "color";
    public static final String CHOFER_COLUMN = "chofer";
    public static final String MARCA_COLUMN = "marca";
    public static final String PHOTO_COLUMN = "photo";
    public static final String POSITION_COLUMN = "position";
    public static final String MODERNO_COLUMN = "moderno";
    public static final String AIRE_COLUMN = "aire";
    public static final String CAPACIDAD_COLUMN = "capacidad";
    public static final String PREMIUN_COLUMN = "premiun";
    /**
     * The only mixed-case value in this class; case-sensitive lookups such as JSON keys must match
     * codeChofer exactly.
     */
    public static final String CODE_CHOFER_COLUMN = "codeChofer";
    public static final String COUNTLIKE_COLUMN = "countlike";
    public static final String COUNTTRAVEL_COLUMN = "counttravel";
    public static final String FREE_COLUMN = "free";
    public static final String PARENT_COLUMN = "parent";
    public static final String DATECREATE_COLUMN = "datecreate";
    public static final String DATEUPDATE_COLUMN = "dateupdate";
}
