/*
 * Holds one contact or user profile and converts it to and from org.json objects, merges in newer
 * data and builds display text. getShowName is the base of most text output: getShortName,
 * getFirstName, toString and both channel-text builders call it, and it rewrites the name field as
 * it cleans it. isOnline and getLastConnect both read dateupdate as epoch milliseconds, and
 * getLastConnect may overwrite that field with a formatted date. The JSON constructor and toJson
 * use the same key names, including "_id" and "userpwd", so a contact written by toJson can be
 * read back by the constructor.
 */
package com.obrilio.data;

import android.text.TextUtils;

import com.obrilio.logic.LogicManager;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact {

	public long id;
	public String idserver;
	public String account;// cuenta propietaria
	public String code;
	public String number;// celular
	public String mail;// email
	public String name;
	public int type;
	/**
	 * The no-arg constructor fills datecreate and dateupdate with epoch milliseconds as decimal
	 * text; isOnline and getLastConnect parse dateupdate that way, and any other format sends them
	 * to their fallback paths.
	 */
	public String datecreate;
	public String dateupdate;
	public String photo;
	public String position;
	public String sex;
	public String state;// estado
	public String birthday;// fecha nacimiento
	public String likes; // me gusta
	public String mycontactsoffline;
	public String mycontactsonline;
	public String imei;
	public String contactssend;
	public boolean sendpublic; // envia datos publicos
	public boolean register;// true si ya esta registrado
	public boolean sync;
	public int action;
	public String userPwd;
	public int countMessages;
	public int unReadMessages;// mensajes sin leer
	/**
	 * Strips the "=?UTF8?" marker and then every '?' and '=' from name, writing the result back to
	 * the field: "=?UTF8?Ana=" becomes "Ana". Without a name it uses element 0 of splitting mail
	 * at '@', or code when mail is empty.
	 */
	public String getShowName() {
		String temp = "";
		try {
			if (!TextUtils.isEmpty(name)) {
				name = name.replace("=?UTF8?", "");
				name = name.replace("?", "");
				name = name.replace("=", "");
				temp = name;
				// The check is case-sensitive, so only a lowercase "utf-8" left in the cleaned
				// name switches the display text to the mail-based form.
				if (temp.contains("utf-8")) {
					if (!TextUtils.isEmpty(mail)) {
						temp = LogicManager.splitTextArray(mail, '@')[0];
					}
				}
			} else {
				if (!TextUtils.isEmpty(mail)) {
					temp = LogicManager.splitTextArray(mail, '@')[0];
				} else {
					temp = code;
				}
			}
		} catch (Exception e) {
			// Any exception in the cleanup or the split falls back to code, which is null when the
			// JSON constructor found no "code" key.
			temp = code;
		}
		return temp;
	}

	/**
	 * The checks read name after getShowName has cleaned it; with no name the display text is
	 * returned whole. The split still runs on the display text, which may come from mail.
	 */
	public String getShortName() {
		String temp = getShowName();
		if (name != null && name.contains(" ")) {
			List<String> tempArray = LogicManager.splitText(temp, ' ');
			return tempArray.get(0);
		} else if (name != null && name.contains("@")) {
			List<String> tempArray = LogicManager.splitText(temp, '@');
			return tempArray.get(0);
		}
		return temp;
	}

	/**
	 * Sets only the fields whose keys are present; the rest keep Java defaults (null, 0, false),
	 * unlike the no-arg constructor, which uses empty strings. A value of the wrong type throws at
	 * that key, and the fields read before it are kept.
	 */
	public Contact(JSONObject src) {
		if (src != null) {
			try {
				if (src.has("_id")) {
					id = src.getLong("_id");
				}
				if (src.has("type")) {
					type = src.getInt("type");
				}
				if (src.has("account")) {
					account = src.getString("account");
				}
				if (src.has("code")) {
					code = src.getString("code");
				}
				if (src.has("number")) {
					number = src.getString("number");
				}
				if (src.has("mail")) {
					mail = src.getString("mail");
				}
				if (src.has("name")) {
					name = src.getString("name");
				}
				if (src.has("imei")) {
					imei = src.getString("imei");
				}
				if (src.has("userpwd")) {
					userPwd = src.getString("userpwd");
				}
				if (src.has("photo")) {
					photo = src.getString("photo");
				}
				if (src.has("position")) {
					position = src.getString("position");
				}
				if (src.has("likes")) {
					likes = src.getString("likes");
				}
				if (src.has("state")) {
					state = src.getString("state");
				}
				if (src.has("sex")) {
					sex = src.getString("sex");
				}
				if (src.has("sendpublic")) {
					sendpublic = src.getBoolean("sendpublic");
				}
				if (src.has("birthday")) {
					birthday = src.getString("birthday");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts every string at "" so the TextUtils checks and concatenations elsewhere see empty
	 * text instead of null; code, userPwd and the message counters are left at their Java
	 * defaults.
	 */
	public Contact() {
		super();
		this.id = 0L;
		this.name = "";
		this.number = "";
		this.mail = "";
		this.type = 0;

		// One timestamp serves both dates, so a new contact counts as online for the first 90
		// seconds.
		this.datecreate = String.valueOf((new Date()).getTime());
		this.dateupdate = this.datecreate;
		this.sync = false;
		this.photo = "";
		this.action = 0;
		this.register = false;
		this.sendpublic = false;
		this.contactssend = "";
		this.position = "";
		this.state = "";
		this.birthday = "";
		this.likes = "";
		this.sex = "";
		this.unReadMessages = 0;
		this.account = "";
		this.mycontactsoffline = "";
		this.mycontactsonline = "";
		this.imei = "";
		this.idserver = "";
	}

	public String toString() {
		String temp = getShowName() + " > " + mail;
		return temp;
	}

	/**
	 * Prefers mail, then number, and returns "" when both are null or empty.
	 */
	public CharSequence getID() {
		if (!TextUtils.isEmpty(mail)) {
			return mail;
		} else if (!TextUtils.isEmpty(number)) {
			return number;
		}
		return "";
	}

	/**
	 * Returns the first space-separated token of the display name; if splitting throws, the whole
	 * display name is returned.
	 */
	public CharSequence getFirstName() {
		CharSequence temp = "";
		try {
			List<String> tempArray = LogicManager.splitText(getShowName(), ' ');
			temp = tempArray.get(0);
		} catch (Exception e) {
			temp = getShowName();
		}
		return temp;
	}

	/**
	 * Online means dateupdate is less than 90 000 ms old: an update 60 000 ms ago gives true, one
	 * 120 000 ms ago gives false. A future timestamp gives a negative difference and counts as
	 * online, and a dateupdate that does not parse leaves the result false.
	 */
	public boolean isOnline() {
		boolean online = false;
		try {
			long dateNow = (new Date()).getTime();
			long messagedate = Long.parseLong(dateupdate);
			long diffTime = dateNow - messagedate;
			if (diffTime < 1000 * 90) {// esta conectado si envio algo hace
										// menos de un minuto y medio
				online = true;
			}
		} catch (Exception e) {

		}
		return online;
	}

	public String getLastConnect() {
		String temp = "";
		try {
			if (isOnline()) {
				temp = "En linea";
			} else {
				long dateNow = (new Date()).getTime();
				long messagedate = Long.parseLong(dateupdate);
				// Seconds are cut down step by step: 150 s gives "Activo hace 2 min", and 7 300 s
				// gives 121 min and then "Activo hace 2 hr". From 6 hours on, a date is shown
				// instead.
				long diffTime = (dateNow - messagedate) / 1000;
				if (diffTime < 0) {
					diffTime = 0;
				}
				if (diffTime < 60) {
					temp += "Activo hace " + diffTime + " seg";
				} else {
					diffTime = diffTime / 60;// valor de minutos
					if (diffTime < 60) {
						temp += "Activo hace " + diffTime + " min";
					} else {
						diffTime = diffTime / 60;// valor de horas
						if (diffTime < 6) {
							temp += "Activo hace " + diffTime + " hr";
						} else {
							// This overwrites dateupdate with Date text, so a later isOnline or
							// getLastConnect call fails to parse it and goes to the catch path
							// below.
							dateupdate = new Date(messagedate).toString();
							temp = dateupdate;
							if (temp.contains(".")) {
								List<String> tempArray = LogicManager.splitText(temp, '.');
								temp = tempArray.get(0);
							} else if (temp.contains(",")) {
								List<String> tempArray = LogicManager.splitText(temp, ',');
								temp = tempArray.get(0);
							} else {
								List<String> tempArray = LogicManager.splitText(temp, ' ');
								// With the default Date.toString layout ("Tue Mar 05 ..."), tokens
								// 1 and 2 are the month and the day.
								temp = "Última vez " + tempArray.get(1) + " " + tempArray.get(2);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Reached when dateupdate is not numeric, for example after the overwrite above. The
			// same trimming is applied to the raw text, and if splitting still fails the whole
			// value is shown after "Última vez".
			try {
				temp = dateupdate;
				if (temp.contains(".")) {
					List<String> tempArray = LogicManager.splitText(temp, '.');
					temp = tempArray.get(0);
				} else if (temp.contains(",")) {
					List<String> tempArray = LogicManager.splitText(temp, ',');
					temp = tempArray.get(0);
				} else {
					List<String> tempArray = LogicManager.splitText(temp, ' ');
					temp = "Última vez " + tempArray.get(1) + " " + tempArray.get(2);
				}
			} catch (Exception ex) {
				temp = "Última vez " + dateupdate;
			}
		}
		return temp;
	}

	/**
	 * Builds the JSON that the JSON constructor reads. With org.json on Android, put with a null
	 * value removes the key, so null fields are absent from the output. Returns null if any put
	 * throws.
	 */
	public JSONObject toJson() {
		JSONObject result = new JSONObject();
		try {
			result.put("_id", id);
			result.put("account", account);
			result.put("code", code);
			result.put("type", type);
			result.put("name", name);
			result.put("number", number);
			result.put("mail", mail);
			result.put("sex", sex);
			result.put("state", state);
			result.put("birthday", birthday);
			result.put("likes", likes);
			result.put("position", position);
			// Only the bare file name is sent, and only when the file exists on this device;
			// otherwise the value is "".
			result.put("photo", getPhoto());
			result.put("imei", imei);
			result.put("userpwd", userPwd);
			result.put("sendpublic", sendpublic);
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private String getPhoto() {
		String fileName = "";
		if (photo != null && !TextUtils.isEmpty(photo)) {
			File file = new File(photo);
			if (file.exists()) {
				fileName = file.getName();
			}
		}
		return fileName;
	}

	/**
	 * Copies only the non-empty strings from contact, so a blank incoming value never clears a
	 * stored one. id, account, photo, userPwd, the dates and the counters are not touched.
	 */
	public void update(Contact contact) {
		if (!TextUtils.isEmpty(contact.code)) {
			code = contact.code;
		}
		if (!TextUtils.isEmpty(contact.number)) {
			number = contact.number;
		}
		if (!TextUtils.isEmpty(contact.name)) {
			name = contact.name;
		}
		if (!TextUtils.isEmpty(contact.mail)) {
			mail = contact.mail;
		}
		if (!TextUtils.isEmpty(contact.birthday)) {
			birthday = contact.birthday;
		}
		if (!TextUtils.isEmpty(contact.likes)) {
			likes = contact.likes;
		}
		if (!TextUtils.isEmpty(contact.sex)) {
			sex = contact.sex;
		}
		if (!TextUtils.isEmpty(contact.state)) {
			state = contact.state;
		}
		if (!TextUtils.isEmpty(contact.imei)) {
			imei = contact.imei;
		}
		if (!TextUtils.isEmpty(contact.position)) {
			position = contact.position;
		}
		// Unlike the string fields, sendpublic is always copied, so an incoming false overwrites a
		// stored true.
		sendpublic = contact.sendpublic;
	}

	/**
	 * When code itself passes isValidMail, mail is assumed to duplicate it and number is returned;
	 * otherwise mail is returned.
	 */
	public String getNumberOrMail() {
		if (LogicManager.isValidMail(code)) {
			return number;
		} else {
			return mail;
		}
	}

	public String getTextToCanal() {
		String temp = "";
		if (position != null && !position.isEmpty()) {
			try {
				// position holds JSON text for Position; if parsing it or building the text fails,
				// the location line is left out and no error is raised.
				Position info = new Position(new JSONObject(position));
				temp += "Ø" + "Ubicación : " + info.toCanalString() + "\n";
			} catch (Exception ex) {

			}
		}
		temp += "©Publicado por: " + getShowName() + "\n";
		// When mail is null or empty, the contact address is built from code.
		if (!TextUtils.isEmpty(mail)) {
			temp += "@Contactar a: " + mail + "\n\n";
		} else {
			// When mail is empty, a contact address is built from code; unlike the mail branch, no
			// trailing blank lines are added.
			temp += "@Contactar a: " + code + "@mensajeria.example";
		}
		return temp;
	}
	
	
	/**
	 * Builds a multi-line profile text; each optional line is added only when its field is
	 * non-empty.
	 */
	public String getProfileToCanal() {
		String temp = "©" + "Nombre: " + getShowName() + "\n";
		// Contacts with type 3 get no contact line.
		if (this.type != 3) {
			if (!TextUtils.isEmpty(mail)) {
				temp += "@Contactar por: " + mail;
			} else {
				temp += "@Contactar por: " + code + "@mensajeria.example";
			}
		}
		if (!TextUtils.isEmpty(sex)) {
			// "0" means female; any other non-empty value is shown as male.
			if (sex.equalsIgnoreCase("0")) {
				temp += "\nSexo: Femenino";
			} else {
				temp += "\nSexo: Masculino";
			}
		}

		if (!TextUtils.isEmpty(state)) {
			// "0" is single and "1" is in a relationship; any other non-empty value is shown as
			// married.
			if (state.equalsIgnoreCase("0")) {
				temp += "\nEstado: Soltero(a)";
			} else if (state.equalsIgnoreCase("1")) {
				temp += "\nEstado: Relación";
			} else {
				temp += "\nEstado: Casado(a)";
			}
		}
		if (!TextUtils.isEmpty(birthday)) {
			temp += "\nCumpleaños: " + birthday;
		}
		if (position != null && !position.isEmpty()) {
			try {
				Position info = new Position(new JSONObject(position));
				temp += "\n"+"Ø" + "Ubicación : " +info.toCanalString();
			} catch (Exception ex) {

			}
		}
		if (!TextUtils.isEmpty(likes)) {
			temp += "\nGustos: " + likes;
		}
		return temp;
	}
}
