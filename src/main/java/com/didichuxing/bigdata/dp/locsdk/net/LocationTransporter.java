/*
 * Builds a TLS socket factory whose only trust manager checks servers against one certificate
 * supplied as text. The constructor parses the certificate with readCert, wraps it in
 * LocationTrustManager, initialises a TLS SSLContext with that manager, and keeps the resulting
 * factory for getSslSocketFactory.
 */
package com.didichuxing.bigdata.dp.locsdk.net;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 用于https安全认证连接
 */
class LocationTransporter {
    private final SSLSocketFactory mSslSocketFactory;
    private final LocationTrustManager mX509TrustManager;

    public LocationTransporter(String certContent) throws NoSuchAlgorithmException, KeyStoreException,
            KeyManagementException {
        X509Certificate xcert = readCert(certContent);
        mX509TrustManager = new LocationTrustManager(xcert);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null key managers and a null random source lets the installed providers supply
        // defaults, so only the trust decision is customised.
        sslContext.init(null, new TrustManager[]{mX509TrustManager}, null);
        mSslSocketFactory = sslContext.getSocketFactory();
    }

    /**
     * Returns null for null or blank input and for any parse failure; failures are printed rather
     * than thrown. getBytes uses the platform default charset.
     */
    private static X509Certificate readCert(String certString) {
        InputStream in = null;
        if (certString != null && !certString.trim().isEmpty()) {
            try {
                in = new ByteArrayInputStream(certString.getBytes());
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                return (X509Certificate) factory.generateCertificate(in);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Throwable e) {
                }
            }
        } else {
            return null;
        }
    }

    public SSLSocketFactory getSslSocketFactory() {
        return mSslSocketFactory;
    }
}
