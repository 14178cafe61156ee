/*
 * Plain holder for one attachment: uri starts null, the strings empty and type 0.
 */
package com.obrilio.data;

import android.net.Uri;

public class Attach {
    public Uri uri;
    public String size = "";
    public String name = "";
    public String filepath = "";
    public int type = 0;
}
