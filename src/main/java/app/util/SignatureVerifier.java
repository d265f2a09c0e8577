/*
 * Checks this app's signing certificate against an expected fingerprint. The constructor computes
 * the SHA-1 of the first signature's X.509 certificate for the running package and formats it as
 * colon-separated uppercase hex. verify compares that value with the given one after trimming
 * both.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureVerifier {
    public Context context;
    public String actualSha1 = null; // Apk中真实的签名hash值
    public String expectedSha1 = null;

    public SignatureVerifier(Context context, String sha1) {
        this.context = context;
        this.expectedSha1 = sha1;
        // The fingerprint is computed once here, and verify only compares the stored strings.
        this.actualSha1 = computeSha1(); // Apk中真实的签名hash值
    }

    /**
     * 将字节数组转换为以冒号分隔的大写十六进制字符串
     */
    public final String toHex(byte[] input) {
        StringBuilder hex = new StringBuilder(input.length * 2);
        for (int i = 0; i < input.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so only the last two characters are
            // kept. 0x0A gives "a", padded to "0A", and byte 0xF3 gives "fffffff3", cut to "F3",
            // together "0A:F3".
            String text = Integer.toHexString(input[i]);
            int len = text.length();
            if (len == 1) {
                text = "0" + text;
            }
            if (len > 2) {
                text = text.substring(len - 2, len);
            }
            hex.append(text.toUpperCase());
            if (i < input.length - 1) {
                hex.append(':');
            }

        }
        return hex.toString();
    }

    public boolean verify() {
        if (null != expectedSha1) {
            actualSha1 = actualSha1.trim();
            expectedSha1 = expectedSha1.trim();
            // The comparison is exact and case-sensitive, so the expected value must use uppercase
            // hex with colons.
            if (actualSha1.equals(expectedSha1)) {
                return true;
            }
        } else {
            // With no expected value the check logs and fails.
            Log.e("SignCheck", "未给定真实的签名 SHA-1 值");
        }
        return false;
    }

    public String computeSha1() {
        String appSha1 = null;

        String apkName = context.getPackageName();

        PackageInfo pinfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            pinfo = pm.getPackageInfo(apkName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only the first signature returned for GET_SIGNATURES is used.
        byte[] rawCert = pinfo.signatures[0].toByteArray();

        InputStream certStream = new ByteArrayInputStream(rawCert);

        CertificateFactory certFactory = null;
        try {
            certFactory = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate x509Cert = null;
        try {
            x509Cert = (X509Certificate) certFactory.generateCertificate(certStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The digest covers the certificate's whole DER encoding, not just its key.
            byte[] publicKey = md.digest(x509Cert.getEncoded());
            appSha1 = toHex(publicKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return appSha1;
    }
}
