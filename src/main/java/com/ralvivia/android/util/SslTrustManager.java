/*
 * Sets process-wide HTTPS defaults. The TLS socket factory's trust manager hands server-chain
 * checks to the platform's default X509TrustManager. The hostname verifier accepts only the three
 * hostnames read from ServiceConfig. Connections created after enableTrustedSsl runs pick up both
 * defaults.
 */
package com.ralvivia.android.util;

import android.util.Log;

import com.ralvivia.android.service.client.ServiceConfig;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/***
 * A <code>TrustManager</code> that validates server certificates against the platform's trusted
 * certificate authorities; hostnames are limited to the
 * configured hosts
 */
public class SslTrustManager implements X509TrustManager {

  /**
   * Static and overwritten by every verification, so it holds only the result for the last
   * hostname checked in the process.
   */
  public static boolean hostnameVerified = false;

  private TrustManager[] trustManagers;
  private final X509Certificate[] acceptedIssuers = new X509Certificate[] {};

  private final String tag = SslTrustManager.class.getSimpleName();
  ServiceConfig config = new ServiceConfig();

  /**
   * Installs this trust manager and a hostname verifier for the configured hosts as HTTPS defaults
   */
  @SuppressWarnings("deprecation")
  public void enableTrustedSsl() {
    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
      @Override
      public boolean verify(String hostname, SSLSession session) {
        // Matching uses exact, case-sensitive equality, so subdomains and every other host are
        // rejected.
        if (hostname.equals(config.testHostAlt) || hostname.equals(config.prodHostAlt)
            || hostname.equals(config.googleMapsHost)) {
          hostnameVerified = true;
        } else {
          hostnameVerified = false;
        }
        return hostnameVerified;
      }
    };

    // A fresh SslTrustManager is created on the first call and reused on later calls to the same
    // instance.
    this.trustManagers = this.trustManagers == null ? new TrustManager[]{new SslTrustManager()}
        : this.trustManagers;

    SSLContext context = null;
    try {
      context = SSLContext.getInstance("TLS");
      // Null key managers mean no client certificate is offered.
      context.init(null, this.trustManagers, new SecureRandom());
    } catch (NoSuchAlgorithmException e) {
      Log.d(tag, "Exception :: " + e.getMessage());
    } catch (KeyManagementException e) {
      Log.d(tag, "Exception :: " + e.getMessage());
    }
    HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
  }

  @Override
  public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
  }

  @Override
  public void checkServerTrusted(final X509Certificate[] chain, final String authType)
      throws CertificateException {
    platformTrustManager().checkServerTrusted(chain, authType);
  }

  /**
   * Loads the default system key store on every call and returns the first X509TrustManager found.
   * Setup errors, or finding none, surface as CertificateException, which fails the handshake.
   */
  private static X509TrustManager platformTrustManager() throws CertificateException {
    try {
      TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore) null);
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          return (X509TrustManager) manager;
        }
      }
    } catch (GeneralSecurityException e) {
      throw new CertificateException(e);
    }
    throw new CertificateException("No X509TrustManager available");
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    return acceptedIssuers;
  }
}
