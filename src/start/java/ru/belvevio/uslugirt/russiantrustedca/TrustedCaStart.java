package ru.belvevio.uslugirt.russiantrustedca;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start (b): gives RussianTrustedCa an SslError for the PEM certificate named by -Dcert=FILE, with
 * the primary error named by -Derror (SSL_UNTRUSTED unless given), and prints its decision.
 */
@RunWith(RobolectricTestRunner.class)
public class TrustedCaStart {
  @Test
  public void start() throws Exception {
    X509Certificate certificate;
    try (InputStream in = new FileInputStream(System.getProperty("cert"))) {
      certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }
    String errorName = System.getProperty("error", "SSL_UNTRUSTED");
    int primaryError = SslError.class.getField(errorName).getInt(null);
    SslError error = new SslError(primaryError, certificate, "https://example.invalid/");

    SslCertificate.DName issuer = error.getCertificate().getIssuedBy();
    System.out.println("error:     " + errorName);
    System.out.println("issuer CN: " + issuer.getCName());
    System.out.println("issuer O:  " + issuer.getOName());
    System.out.println("proceed:   " + RussianTrustedCa.shouldProceedUntrusted(error));
  }
}
