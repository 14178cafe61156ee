/*
 * Parses a JSON string through Ads, keeps its title, and splits its description on '|' into the
 * text and an optional link. getShareText joins these into a share message. Example: "Oferta|X"
 * gives description "Oferta" and link "X".
 */
package com.obrilio.data;

import com.obrilio.logic.LogicManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Destacado {
	/**
	 * A null src throws. An empty src, or JSON that fails to parse, leaves all three fields null.
	 */
	public Destacado(String src) {
		if (!src.isEmpty()) {
			try {
				JSONObject dataJson = new JSONObject(src);
				Ads tempData = new Ads(dataJson);
				title = tempData.title;
				List<String> tempArray = LogicManager.splitText(tempData.description, '|');
				description = tempArray.get(0);
				if (tempArray.size() > 1) {
					link = tempArray.get(1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String title;
	public String description;
	public String link;

	public String getShareText() {
		return "Hola, para que veas que buena opción:\n" + title + "\n" + description + "\n" + (link != null ? link + "\n" : "") + "#obrilio";
	}
}
