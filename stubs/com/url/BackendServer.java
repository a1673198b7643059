package com.url;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the SDK's backend, on the JDK's HTTP server, on this machine's loopback at the
 * port of the given address. check-sign answers {"status":1} when the posted package and signature
 * digest are the ones it was started with, else {"status":0}; the share-log and pay-log endpoints
 * keep what they receive and answer {"status":1}.
 */
public class BackendServer {
    /** every request received, as "path body" */
    public final List<String> received = new CopyOnWriteArrayList<String>();
    private final HttpServer server;

    public BackendServer(String address, final String packageName, final String signDigest) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(address).getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; )
                    body.write(buf, 0, n);
                String path = exchange.getRequestURI().getPath();
                received.add(path + " " + body.toString("UTF-8"));
                int status = 1;
                if (path.equals("/check/sign")) {
                    try {
                        JSONObject sign = new JSONObject(body.toString("UTF-8"));
                        status = packageName.equals(sign.optString("package"))
                                && signDigest.equals(sign.optString("sign")) ? 1 : 0;
                    } catch (Exception e) {
                        status = 0;
                    }
                } else if (!path.equals("/log/share") && !path.equals("/log/pay")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] reply = ("{\"status\":" + status + "}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
