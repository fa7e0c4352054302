/*
 * Holds the separators used to write tags, and a set of two-letter code strings. Every separator
 * except SPLIT_KEY is the comma, so serialize joins a key to its value with ':' and joins the
 * pairs with ','.
 */
package com.talnera.tracking.tag;

public class TagConstants
{
    public static final String SPLIT_KEY = ":";
    public static final String SPLIT_VALUE = ",";
    public static final String SPLIT_VALUE_STRING = SPLIT_VALUE;
    public static final String SPLIT_KV = SPLIT_VALUE;
    public static final String SPLIT_TAG = SPLIT_VALUE;

    public static final String TAG_C1_BR = "BR";
    public static final String TAG_C1_BB = "BB";
    public static final String TAG_C1_BE = "BE";
    public static final String TAG_C1_BV = "BV";
    public static final String TAG_C1_BC = "BC";
    
    public static final String TAG_C1_DI = "DI";
    public static final String TAG_C1_DA = "DA";

    public static final String TAG_C1_FI = "FI";
    public static final String TAG_C1_FU = "FU";
    public static final String TAG_C1_FT = "FT";



}
