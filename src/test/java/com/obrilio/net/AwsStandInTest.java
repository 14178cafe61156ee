package com.obrilio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obrilio.aws.LogicAWS;
import com.obrilio.data.ContactsDO;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AwsStandInTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		LocalAws.start();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void registeredContactIsFoundAgain() {
		assertTrue(LogicAWS.Register(context, "+5355510001", "imei-1", "Ana", "+5355510001", "clave"));
		ContactsDO found = LogicAWS.isRegisterContact(context, "+5355510001");
		assertNotNull(found);
		assertEquals("Ana", found.getName());
		assertEquals("clave", found.getUserPwd());
	}

	@Test
	public void uploadedFileIsFoundAndReadBack() throws Exception {
		String bucket = "obrilio-deployments-mobilehub-1672780627";
		File file = new File(context.getCacheDir(), "foto-aws.png");
		Files.write(file.toPath(), "contenido de la foto".getBytes("UTF-8"));
		assertTrue(LogicAWS.UploadFileToS3(context, file.getPath(), bucket));
		assertTrue(LogicAWS.getClientS3(context).doesObjectExist(bucket, "foto-aws.png"));
		String path = LogicAWS.DownloadFileFromS3("foto-aws.png", context, bucket, true, false);
		assertEquals("contenido de la foto", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
	}
}
