package com.sz.jalnonor;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Host configuration: the package manager's certificates of an archive. Robolectric parses the
 * archive but cannot collect its certificates (native zip and memory-mapped reads), so the JDK
 * verifies the JAR signature here: every entry must be signed by one signer, whose certificate is
 * returned.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowArchiveCerts extends ShadowApplicationPackageManager {
	@Implementation
	@Override
	protected PackageInfo getPackageArchiveInfo(String path, int flags) {
		PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
		if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
			info.signatures = certs(path);
		}
		return info;
	}

	private static Signature[] certs(String path) {
		Certificate signer = null;
		byte[] buf = new byte[8192];
		try {
			JarFile jar = new JarFile(path, true);
			try {
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
					JarEntry entry = e.nextElement();
					if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
						continue;
					}
					InputStream in = jar.getInputStream(entry);
					while (in.read(buf) != -1) {
					}
					in.close();
					CodeSigner[] signers = entry.getCodeSigners();
					if (signers == null || signers.length != 1) {
						return null;
					}
					Certificate c = signers[0].getSignerCertPath().getCertificates().get(0);
					if (signer != null && !signer.equals(c)) {
						return null;
					}
					signer = c;
				}
			} finally {
				jar.close();
			}
			return signer == null ? null : new Signature[] { new Signature(signer.getEncoded()) };
		} catch (Exception ex) {
			return null;
		}
	}
}
