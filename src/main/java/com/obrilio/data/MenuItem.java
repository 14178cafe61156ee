package com.obrilio.data;

/**
 * number has no default and may be null.
 */
public class MenuItem {//item del menu
	public String value="";
	public String name="";
	public String icon="";
	public int type=0;
	public String number;//numero asociado al menu
}
