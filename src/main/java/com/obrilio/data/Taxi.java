/*
 * Holds a taxi's details in public fields and moves them between three forms. toJSON produces a
 * JSON object, one constructor parses that JSON text back, and another parses a Message whose text
 * is the JSON and whose id, parent, attachment and contact fill or override fields. The position
 * is a nested Position whose raw JSON text sits as a string under "position". The driver is a
 * Contact parsed from the "chofer" string when that string is itself JSON. The message constructor
 * also turns the color and type codes into labels from string-array resources, so it needs a
 * Context.
 */
package com.obrilio.data;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.obrilio.net.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Taxi {
	public long id;
	public long parent;
	public String chapa;
	public String marca;
	public int capacidad;
	public Position position;
	public String chofer;
	public Contact driver;
	public boolean aire;
	public boolean moderno;
	public int color;
	public int type;
	public String photo;
	public boolean free;
	public String datecreate;
	public String dateupdate;
	public String colortext;
	public String typetext;
	public int countlike;
	public int countcomments;
	public int counttravel;
	public int premium;
	
	/**
	 * Dates are epoch milliseconds as text, and dateupdate starts equal to datecreate.
	 */
	public Taxi(){
		id=0;
		parent=0;
		photo="";
		chapa="";
		marca="";
		chofer="";
		datecreate=Long.toString((new Date()).getTime());
		dateupdate=datecreate;
		free=false;
		aire=false;
		moderno=false;
		countlike=0;
		counttravel=0;
		color=type=0;
		premium=0;
		// An empty Position, so toJSON and TaxiDO can call getStringPosition on a taxi built here.
		position=new Position();
	}
	
	/**
	 * Keys mirror those the constructors read, except that premium is written under "premiun" and
	 * the driver's code under "codeChofer", which no constructor here reads. A JSONException from
	 * put is printed and the partly filled object is returned.
	 */
	public JSONObject toJSON(){
		JSONObject obj=new JSONObject();
		try {
			obj.put("idtaxi", id);
			obj.put("parent", parent);
			obj.put("aire", aire);
			obj.put("moderno", moderno);
			obj.put("color", color);
			obj.put("type", type);
			obj.put("marca", marca);
			obj.put("chapa", chapa);
			obj.put("capacidad", capacidad);
			obj.put("free", free);
			obj.put("photo", photo);
			obj.put("chofer", chofer);
			if(position!=null){
				// Stored as a JSON string, not a nested object, which is why the constructors read
				// "position" with getString and parse it a second time.
				obj.put("position", position.getStringPosition());
			}
			
			obj.put("countlike", countlike);
			obj.put("counttravel", counttravel);
			obj.put("premiun", premium);
			obj.put("datecreate", datecreate);
			obj.put("dateupdate", dateupdate);
			if(driver!=null){
				obj.put("codeChofer",driver.code);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * Create new Taxi from JSON String.
	 * @param body
	 */
	public Taxi(String body){
		// Fields without a key keep Java defaults (0, false, null), not the no-arg constructor's
		// values, so position is null unless the JSON has a non-empty "position". Body text that
		// is not valid JSON throws at the parse and leaves every field at its default.
		try {
			JSONObject json=new JSONObject(body);
			if(json.has("idtaxi")){
				id=json.getLong("idtaxi");
			}
			if(json.has("marca")){
				marca=json.getString("marca");
			}
			if(json.has("chapa")){
				chapa=json.getString("chapa");
			}
			if(json.has("capacidad")){
				capacidad=json.getInt("capacidad");
			}
			if(json.has("aire")){
				aire=json.getBoolean("aire");
			}
			if(json.has("moderno")){
				moderno=json.getBoolean("moderno");
			}
			if(json.has("color")){
				color=json.getInt("color");
			}
			if(json.has("type")){
				type=json.getInt("type");
			}
			if(json.has("position")){
				String pos=json.getString("position");
				if(!TextUtils.isEmpty(pos)){
					// A "position" whose text is not valid JSON throws here and ends the parse, so
					// chofer, free and the dates are skipped.
					position=new Position(new JSONObject(pos));
				}
			}
			if(json.has("chofer")){
				chofer=json.getString("chofer");
			}
			// Without a "chofer" key, or with a chofer that is not a contact's JSON (a plain name),
			// driver stays null and the fields below are still read.
			if(chofer!=null){
				try {
					driver=new Contact(new JSONObject(chofer));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(json.has("free")){
				free=json.getBoolean("free");
			}
			if(json.has("datecreate")){
				datecreate=json.getString("datecreate");
			}
			if(json.has("dateupdate")){
				dateupdate=json.getString("dateupdate");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Create new Taxi from Message
	 * @param msg
	 * @param ctx
	 */
	public Taxi(Message msg,Context ctx){
		// msg.text must be the taxi JSON; id and parent come from the message, and the "idtaxi"
		// key is ignored.
		try {
			JSONObject json=new JSONObject(msg.text);
			id=msg.id;
			parent=msg.parent;
			if(json.has("marca")){
				marca=json.getString("marca");
			}
			if(json.has("chapa")){
				chapa=json.getString("chapa");
			}
			if(json.has("capacidad")){
				capacidad=json.getInt("capacidad");
			}
			if(json.has("aire")){
				aire=json.getBoolean("aire");
			}
			if(json.has("moderno")){
				moderno=json.getBoolean("moderno");
			}
			if(json.has("color")){
				color=json.getInt("color");
			}
			if(json.has("type")){
				type=json.getInt("type");
			}
			if(json.has("position")){
				String pos=json.getString("position");
				if(!TextUtils.isEmpty(pos)){
					position=new Position(new JSONObject(pos));
				}
			}
			if(json.has("chofer")){
				chofer=json.getString("chofer");
			}

			// A non-empty attachment path on the message wins over the JSON's "photo".
			if(!TextUtils.isEmpty(msg.attachs)){
				photo=msg.attachs;
			}else if(json.has("photo")){
				photo=json.getString("photo");
			}
			if(json.has("free")){
				free=json.getBoolean("free");
			}
			if(json.has("datecreate")){
				datecreate=json.getString("datecreate");
			}
			if(json.has("dateupdate")){
				dateupdate=json.getString("dateupdate");
			}
			// A contact on the message takes precedence over parsing the "chofer" string; without
			// either, or with a chofer that is not a contact's JSON, driver stays null.
			if(msg.contact!=null){
				driver=msg.contact;
			}else if(chofer!=null){
				try {
					driver=new Contact(new JSONObject(chofer));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			this.countcomments=msg.countComments;

			// Color and type are zero-based indexes into string-array resources, so color 2 gives
			// the third entry; each index must lie within its array.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ctx, R.array.taxi_color,
					android.R.layout.simple_spinner_item);
			colortext=(String) adapter.getItem(color);
			adapter = ArrayAdapter.createFromResource(ctx, R.array.taxi_tipo,
					android.R.layout.simple_spinner_item);
			typetext=(String)adapter.getItem(type);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
