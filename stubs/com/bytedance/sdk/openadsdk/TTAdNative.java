// Stand-in for the ad SDK's client, not the SDK itself (see README). It serves one ad per code id
// from stubs/inventory/ads.properties, and the ads' pictures over HTTP on loopback.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class TTAdNative {
    private static HttpServer server;
    private final Properties inventory = new Properties();

    public TTAdNative(Context context) {
        try (InputStream in = TTAdNative.class.getResourceAsStream("/inventory/ads.properties")) {
            inventory.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * In this stub the listener is called before loadFeedAd returns. The SDK instead fetches the
     * ad over the network and reports later.
     */
    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        String code = adSlot.codeId;
        String title = inventory.getProperty(code + ".title");
        if (title == null) {
            listener.onError(40006, "no ad for code id " + code);
            return;
        }
        TTImage icon = new TTImage(pictureUrl(inventory.getProperty(code + ".icon")));
        TTImage picture = new TTImage(pictureUrl(inventory.getProperty(code + ".picture")));
        listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(title,
                inventory.getProperty(code + ".description"), icon, Collections.singletonList(picture))));
    }

    private static synchronized String pictureUrl(String file) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", exchange -> {
                try (InputStream in = TTAdNative.class.getResourceAsStream("/inventory" + exchange.getRequestURI().getPath())) {
                    if (in == null) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    byte[] body = in.readAllBytes();
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } finally {
                    exchange.close();
                }
            });
            server.start();
        }
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/" + file;
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }
}
