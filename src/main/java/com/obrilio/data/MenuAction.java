package com.obrilio.data;

/**
 * Every field has a default, so a new item is never null.
 */
public class MenuAction {//item del menu de acciones
	public String value="";
	public String name="";
	public String icon="";
	public int type=0;
}
