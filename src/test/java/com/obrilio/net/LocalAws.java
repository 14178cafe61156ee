package com.obrilio.net;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts stubs/aws/server.js (the DynamoDB and S3 stand-ins) once per JVM and points the app at
 * it through the settings obrilio.aws.dynamodb and obrilio.aws.s3. System properties are JVM-wide,
 * so every Robolectric sandbox sees them. The server stops with the JVM (stdin closes).
 */
public final class LocalAws {

	private static final Pattern READY = Pattern.compile("AWS-LOCAL READY dynamodb=(\\S+) s3=(\\S+).*");

	private LocalAws() {
	}

	public static void start() throws Exception {
		synchronized (System.class) {
			if (System.getProperty("obrilio.aws.dynamodb") != null) {
				return;
			}
			Process p = new ProcessBuilder("node", "stubs/aws/server.js", "--exit-on-stdin-close")
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
			String line = out.readLine();
			Matcher m = READY.matcher(line == null ? "" : line);
			if (!m.matches()) {
				throw new IllegalStateException("stubs/aws/server.js did not start (npm ci in stubs/aws?): " + line);
			}
			System.setProperty("obrilio.aws.dynamodb", m.group(1));
			System.setProperty("obrilio.aws.s3", m.group(2));
		}
	}
}
