package com.zalmevel.teams.schedule.http;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS sockets for HttpClient. An empty key store (as GetJsonData passes) means the platform's
 * own trusted certificates; a filled one is trusted instead.
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {

    public SSLSocketFactoryEx(KeyStore truststore) throws Exception {
        super(createContext(truststore));
    }

    private static SSLContext createContext(KeyStore truststore) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(truststore != null && truststore.size() > 0 ? truststore : null);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        return context;
    }
}
