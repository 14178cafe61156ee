/*
 * Holds a place as numeric country, province and municipality ids, their names, a street address
 * and latitude/longitude strings, either preset to -1 and empty defaults or read from a JSON
 * response. The text methods join whichever names are non-empty into display strings, and the Uri
 * methods build geo: URIs from the coordinate strings as stored.
 */
package com.obrilio.data;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Datos de position GPS.
 */
public class Position {
	public int country;
	public int provincia;
	public int municipio;
	public String address;
	public String lon;
	public String lat;
	public String municipioname;
	public String provincianame;
	public String countryname;
	/**
	 * Set only by the JSON constructor, so it stays null after the no-arg constructor.
	 */
	public JSONObject json;
	
	public Position(){
		this.country=-1;
		this.provincia=-1;
		this.municipio=-1;
		this.address="";
		this.lon="";
		this.lat="";
		this.municipioname="";
		this.provincianame="";
		this.countryname="";
	}

	/**
	 * Each field is read only when its key is present; unlike the no-arg constructor, missing keys
	 * leave ids at 0 and strings null. A JSONException stops parsing at that key, keeping the
	 * fields read before it.
	 */
	public Position(JSONObject jsonResponse) {
		if (jsonResponse != null) {
			json = jsonResponse;
			try {
				if (jsonResponse.has("countid"))
					this.country = jsonResponse.getInt("countid");
				if (jsonResponse.has("coutname")) {
					this.countryname = jsonResponse.getString("coutname");
				}
				if(jsonResponse.has("provid")){
					this.provincia=jsonResponse.getInt("provid");
				}
				if(jsonResponse.has("provname")){
					this.provincianame=jsonResponse.getString("provname");
				}
				if(jsonResponse.has("muid")){
					this.municipio=jsonResponse.getInt("muid");
				}
				if (jsonResponse.has("muname")){
					this.municipioname=jsonResponse.getString("muname");
				}
				if(jsonResponse.has("add")){
					this.address=jsonResponse.getString("add");
				}
				if(jsonResponse.has("lat")){
					this.lat=jsonResponse.getString("lat");
				}
				if(jsonResponse.has("lon")){
					this.lon=jsonResponse.getString("lon");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String toString(){
		// For municipioname "A", empty provincianame and countryname "C", this gives "A,C". The
		// map line below needs only lat, not lon.
		String out="";
		if(!TextUtils.isEmpty(municipioname)){
			out+=municipioname+",";
		}
		if(!TextUtils.isEmpty(provincianame)){
			out+=provincianame+",";
		}
		out+=countryname;
		if(!TextUtils.isEmpty(address)){
			out+="\n"+address;
		}
		if(!TextUtils.isEmpty(lat)){
			out+="\nVer en mapa";
		}
		return out;
	}
	public String shortName(){
		String out="";
		if(!TextUtils.isEmpty(municipioname)){
			out+=municipioname+",";
		}
		if(!TextUtils.isEmpty(provincianame)){
			out+=provincianame+",";	
		}
		out+=countryname;
		return out;
	}

	public boolean isValidGPS() {
		return !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon);
	}

	/**
	 * Uses lat and lon unchecked, so with both empty the result is "geo:,?z=23".
	 */
	public Uri getUri() {
		StringBuilder builder = new StringBuilder("geo:");
		builder.append(lat).append(",").append(lon).append("?z=23");
		return Uri.parse(builder.toString());
	}

	public Uri getUriwithName(String name) {
		StringBuilder builder = new StringBuilder("geo:");
		builder.append(lat).append(",").append(lon);

		StringBuilder b2 = new StringBuilder();
		b2.append(lat).append(",").append(lon).append("(").append(name)
				.append(")");

		String mapQuery = b2.toString();
		// Encoding keeps the comma and parentheses of the query inside the single q parameter.
		String encodedQuery = Uri.encode(mapQuery);
		builder.append("?q=").append(encodedQuery);

		return Uri.parse(builder.toString());
	}

	public Uri getUriPath(Position end) {
		String startGeo = "geo" + ":" + lat + "," + lon;
		String endLatLng = end.lat + "," + end.lon;
		String name = "Test";
		String query = endLatLng + "(" + name;
		return Uri.parse(startGeo + "?q=" + Uri.encode(query));
	}

	public String getStringPosition() {
		// Returns the raw response text only for JSON-built positions.
		if(json!=null)
			return json.toString();
		else
			return "";
	}
	
	/**
	 * Unlike shortName, this omits the country and the comma after the province. The map link is
	 * added only when isValidGPS finds both coordinates.
	 */
	public String toCanalString() {
		String out = "";
		if (!TextUtils.isEmpty(municipioname)) {
			out += municipioname + ",";
		}
		if (!TextUtils.isEmpty(provincianame)) {
			out += provincianame;
		}
		if (!TextUtils.isEmpty(address)) {
			out += "\n" + address;
		}
		if (isValidGPS()) {
			out += "\nhttp://maps.google.com/maps?f=q&q=" + lat + "," + lon
					+ "&z=16";
		}
		return out;
	}
	
	

	
}
