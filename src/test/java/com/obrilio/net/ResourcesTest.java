/*
 * Under Robolectric, two tests check that resources and country data agree with the code that uses
 * them. The first test reads each type and name that public.xml declares, takes the constant from
 * the generated R class by reflection, and compares it both ways with the Resources lookups at run
 * time. The second test walks the country string array by position and compares LogicManager's
 * code for each position with the code it gives for that country's name.
 */
package com.obrilio.net;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.obrilio.logic.LogicManager;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** Every resource that res/ defines answers, at run time, to the id that R.java gives it. */
	@Test
	public void everyResourceHasTheIdOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String xml = new String(Files.readAllBytes(new File("src/main/res/values/public.xml").toPath()), "UTF-8");
		// Only the type and name attributes are captured, so entries with other attribute orders
		// are not checked.
		Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"([\\w.]+)\"").matcher(xml);
		int count = 0;
		while (m.find()) {
			String type = m.group(1), name = m.group(2);
			// R fields cannot hold dots, so a resource named "a.b" is looked up as field a_b of
			// the nested class R$<type>; the fields are static, hence getInt(null).
			int id = Class.forName("com.obrilio.net.R$" + type).getField(name.replace('.', '_')).getInt(null);
			assertEquals(type + "/" + name, id, res.getIdentifier(name, type, "com.obrilio.net"));
			// The reverse lookup gives back the dotted name from public.xml, not the underscored
			// field name.
			assertEquals(type + "/" + name, name, res.getResourceEntryName(id));
			count++;
		}
		// Fails when the pattern finds nothing, which would otherwise let the loop pass with zero
		// checks.
		assertEquals(true, count > 0);
	}

	/** The country picked by position (friend search, position) is the one the server matches. */
	@Test
	public void countriesFollowTheCountryCodesOfTheServer() {
		String[] countries = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.profile_countries_array);
		for (int i = 0; i < countries.length; i++) {
			// The country name is the assertion message, so a failure names the misplaced entry.
			assertEquals(countries[i], LogicManager.getCodeCountryById(i), LogicManager.getValueCountry(countries[i]));
		}
		// The test expects position 0 for this phone number.
		assertEquals(0, LogicManager.getPositionCountry(RuntimeEnvironment.getApplication(), "+5355510001"));
	}
}
