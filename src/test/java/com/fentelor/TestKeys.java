package com.fentelor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The tests' RSA key and certificate (CN=localhost, with the subject alternative
 * names localhost and 127.0.0.1), made once with the JDK's keytool into
 * target/test-keys.p12. The same store serves the gateway stand-in's TLS and is
 * the trust store of the tests' clients.
 */
public class TestKeys {
	public static final String PASSWORD = "changeit";

	public static final String ALIAS = "gateway";

	private static KeyStore store;

	public static synchronized File keyStoreFile() throws Exception {
		File file = new File("target/test-keys.p12");
		if (!file.exists()) {
			String keytool = System.getProperty("java.home") + "/bin/keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS,
					"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
					"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "365",
					"-storetype", "PKCS12", "-keystore", file.getPath(),
					"-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		return file;
	}

	private static synchronized KeyStore store() throws Exception {
		if (store == null) {
			store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStoreFile())) {
				store.load(in, PASSWORD.toCharArray());
			}
		}
		return store;
	}

	public static PrivateKey privateKey() throws Exception {
		return (PrivateKey) store().getKey(ALIAS, PASSWORD.toCharArray());
	}

	public static X509Certificate certificate() throws Exception {
		return (X509Certificate) store().getCertificate(ALIAS);
	}
}
