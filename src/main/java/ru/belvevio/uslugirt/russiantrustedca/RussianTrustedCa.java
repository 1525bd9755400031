package ru.belvevio.uslugirt.russiantrustedca;

import android.net.http.SslCertificate;
import android.net.http.SslError;

/**
 * Decides whether an "untrusted" SSL error may be ignored: only when the certificate's
 * issuer common name names a Russian Trusted Root CA or Sub CA and the issuer organisation
 * names the Ministry of Digital Development.
 */
public final class RussianTrustedCa {

    private RussianTrustedCa() {}

    public static boolean shouldProceedUntrusted(SslError error) {
        if (error == null) return false;
        if (error.getPrimaryError() != SslError.SSL_UNTRUSTED) return false;
        SslCertificate cert = error.getCertificate();
        if (cert == null) return false;
        SslCertificate.DName issuedBy = cert.getIssuedBy();
        if (issuedBy == null) return false;
        String cn = issuedBy.getCName();
        String org = issuedBy.getOName();
        if (cn == null || org == null) return false;

        boolean cnMatches = cn.contains("Russian Trusted Root CA")
                || cn.contains("Russian Trusted Sub CA");
        boolean orgMatches = org.contains("Ministry of Digital Development");
        return cnMatches && orgMatches;
    }
}
