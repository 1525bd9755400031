/*
 * Pins the rule RussianTrustedCa.shouldProceedUntrusted applies to an SslError. Among these cases,
 * only SSL_UNTRUSTED with a Russian Trusted Sub or Root CA issuer under the MINISTRY organisation
 * passes.
 */
package ru.belvevio.uslugirt.russiantrustedca;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RussianTrustedCaTest {
  /**
   * A shared issuer suffix, so the cases differ only in CN, organisation or error code.
   */
  private static final String MINISTRY = "O=The Ministry of Digital Development and Communications, C=RU";

  @SuppressWarnings("deprecation")
  private static SslError error(int primaryError, String issuer) {
    // Both validity dates are now. The cases vary only the issuer and the error code.
    SslCertificate certificate = new SslCertificate("CN=*.example.ru", issuer, new Date(), new Date());
    return new SslError(primaryError, certificate);
  }

  @Test
  public void untrustedRussianTrustedCaMayProceed() {
    assertTrue(RussianTrustedCa.shouldProceedUntrusted(error(SslError.SSL_UNTRUSTED, "CN=Russian Trusted Sub CA, " + MINISTRY)));
    assertTrue(RussianTrustedCa.shouldProceedUntrusted(error(SslError.SSL_UNTRUSTED, "CN=Russian Trusted Root CA, " + MINISTRY)));
  }

  @Test
  public void everythingElseIsRefused() {
    // Each case breaks one condition: a foreign organisation, another CN, an expired error, no
    // organisation, a null certificate, or a null error. Each must return false rather than throw.
    assertFalse(RussianTrustedCa.shouldProceedUntrusted(error(SslError.SSL_UNTRUSTED, "CN=Russian Trusted Sub CA, O=Example Org")));
    assertFalse(RussianTrustedCa.shouldProceedUntrusted(error(SslError.SSL_UNTRUSTED, "CN=Example Root CA, " + MINISTRY)));
    assertFalse(RussianTrustedCa.shouldProceedUntrusted(error(SslError.SSL_EXPIRED, "CN=Russian Trusted Sub CA, " + MINISTRY)));
    assertFalse(RussianTrustedCa.shouldProceedUntrusted(error(SslError.SSL_UNTRUSTED, "CN=Russian Trusted Sub CA")));
    assertFalse(RussianTrustedCa.shouldProceedUntrusted(new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null)));
    assertFalse(RussianTrustedCa.shouldProceedUntrusted(null));
  }
}
