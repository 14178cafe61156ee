/*
 * Holds a trip request: who asks, passenger count, scheduling, origin and destination, and taxi
 * preferences. It is built empty, from a Message whose text is the JSON, or from a JSONObject
 * directly. Both parsers read origin and destination as JSON strings turned into Position objects,
 * and the client as a JSON string turned into a Contact. The message version also reads type and
 * body, derives clasico from moderno, and takes dateupdate from the message's receive date.
 */
package com.obrilio.data;

import android.content.Context;

import java.util.Date;

import org.json.JSONObject;

public class Travel {
	public long id;
	public long parent;
	public String client;
	public Contact cliente;
	public Contact driveraccept;
	public String driver;
	public boolean accept;
	public String price;
	public String program;
	public boolean ahora;
	public Position origen;
	public Position destino;
	public int typetaxi;
	public int pasajeros;
	public String dateupdate;
	public String datecreate;
	public boolean aire;
	public boolean moderno;
	public boolean clasico;
	public String body;
	public int senddriver;
	/**
	 * Dates are epoch milliseconds as text; origin and destination start null, so callers check
	 * them before use.
	 */
	public Travel(){
		id=0L;
		driver="";
		price="";
		program="";
		client="";
		datecreate=Long.toString((new Date()).getTime());
		dateupdate=datecreate;
		accept=false;
		aire=moderno=ahora=clasico=false;
		typetaxi=pasajeros=0;
		destino=origen=null;
		body="";
	}
	
	/**
	 * One catch covers every step, so a failure at any key stops parsing and leaves later fields
	 * unset. A missing "client" leaves client null, the Contact parse at the end fails, and
	 * cliente stays null.
	 */
	public Travel(Message msg,Context context){
		try {
			id=msg.id;
			JSONObject json=new JSONObject(msg.text);
			if(json.has("client")){
				client=json.getString("client");
			}
			if(json.has("now")){
				this.ahora=json.getBoolean("now");
			}
			if(json.has("pasajeros")){
				// Read as text and then parsed, so a JSON number 3 passes through getString as
				// "3", while non-digit text throws NumberFormatException.
				this.pasajeros=Integer.parseInt(json.getString("pasajeros"));
			}
			if(json.has("program")){
				this.program=json.getString("program");
			}
			if(json.has("origen")){
				this.origen=new Position(new JSONObject(json.getString("origen")));
			}
			if(json.has("destino")){
				this.destino=new Position(new JSONObject(json.getString("destino")));
			}
			if(json.has("type")){
				typetaxi=json.getInt("type");
			}
			if(json.has("idtravel")){
				parent=json.getLong("idtravel");
			}
			if(json.has("aire")){
				aire=json.getBoolean("aire");
			}
			if(json.has("moderno")){
				moderno=json.getBoolean("moderno");
				// clasico is set only when "moderno" is present, as its opposite.
				clasico=!moderno;
			}
			if(json.has("datecreate")){
				datecreate=json.getString("datecreate");
			}
			if(json.has("body")){
				body=json.getString("body");
			}
			 // dateupdate is the message's receive date, not a JSON value.
			 dateupdate=msg.dateRecieve;
			 cliente=new Contact(new JSONObject(client));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the same keys as the message constructor except type and body, leaves clasico false,
	 * and never sets dateupdate, so it stays null.
	 */
	public Travel(JSONObject json){
		try {
			if(json.has("client")){
				client=json.getString("client");
			}
			if(json.has("now")){
				this.ahora=json.getBoolean("now");
			}
			if(json.has("pasajeros")){
				this.pasajeros=Integer.parseInt(json.getString("pasajeros"));
			}
			if(json.has("program")){
				this.program=json.getString("program");
			}
			if(json.has("origen")){
				this.origen=new Position(new JSONObject(json.getString("origen")));
			}
			if(json.has("destino")){
				this.destino=new Position(new JSONObject(json.getString("destino")));
			}
			if(json.has("idtravel")){
				parent=json.getLong("idtravel");
			}
			if(json.has("aire")){
				aire=json.getBoolean("aire");
			}
			if(json.has("moderno")){
				moderno=json.getBoolean("moderno");
			}
			if(json.has("datecreate")){
				datecreate=json.getString("datecreate");
			}
			cliente=new Contact(new JSONObject(client));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
}
