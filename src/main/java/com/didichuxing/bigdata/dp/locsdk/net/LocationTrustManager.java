/*
 * Decides whether a server certificate chain is accepted by comparing its first certificate with
 * the one expected signing certificate held in cert.
 */
package com.didichuxing.bigdata.dp.locsdk.net;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class LocationTrustManager implements X509TrustManager {
    X509Certificate cert;

    LocationTrustManager(X509Certificate c) {
        cert = c;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
                                   String authType) throws CertificateException {
        // Only chain[0] is examined. Its issuer must equal the expected certificate's subject, its
        // signature must verify with that certificate's public key, and it must be inside its
        // validity period. Any failure throws the same CertificateException.
        if (chain[0].getIssuerX500Principal().equals(cert.getSubjectX500Principal())) {
            try {
                chain[0].verify(cert.getPublicKey());
                chain[0].checkValidity();
            } catch (Exception e) {
                throw new CertificateException("Parent certificate of server was different than expected signing" +
                        " certificate");
            }
        } else {
            throw new CertificateException("Parent certificate of server was different than expected signing certificate");
        }
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain,
                                   final String authType) throws CertificateException {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Advertises no accepted issuers.
        return new X509Certificate[0];
    }
}
