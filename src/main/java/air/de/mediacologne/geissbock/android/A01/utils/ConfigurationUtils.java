/*
 * Decides whether the app is a development build by inspecting its signing certificates, and
 * caches the answer in a static field. Missing signatures, a matching fixed hash, or a certificate
 * whose subject equals DEBUG_DN all mean development. Anything else means release.
 */
package air.de.mediacologne.geissbock.android.A01.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class ConfigurationUtils {
	private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
	/**
	 * Null means the answer has not been computed yet. After the first call it holds the answer
	 * for every later call.
	 */
	private static Boolean _isDevelopmentBuild = null;

	public static boolean isDevelopmentBuild(Context context) {
		// is development build?
		if (_isDevelopmentBuild == null) {
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
				Signature signatures[] = packageInfo.signatures;
				if (signatures == null || signatures.length == 0) {
					// no signatures -> development build
					_isDevelopmentBuild = true;
				} else {
					for (Signature signature : signatures) {
						// This comparison runs before any certificate parsing, so a match ends the
						// loop early.
						if (signature.hashCode() == 348984625) { // signature hash code of unsigned debug builds
							_isDevelopmentBuild = true;
							break;
						}
						try {
							CertificateFactory cf = CertificateFactory.getInstance("X.509");
							// Each signature's bytes are parsed as an X.509 certificate so its
							// subject can be compared with DEBUG_DN.
							X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
							X500Principal principle = cert.getSubjectX500Principal();
							boolean result = principle.equals(DEBUG_DN);
							if (result) {
								_isDevelopmentBuild = true;
								break;
							}
						} catch (CertificateException ignore) {
							// unreadable certificate, check the next signature
						}
					}
					// Still null only if no signature matched.
					if (_isDevelopmentBuild == null) {
						// signed release build
						_isDevelopmentBuild = false;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// should not happen
				_isDevelopmentBuild = false;
			}
		}

		return _isDevelopmentBuild;
	}
}
