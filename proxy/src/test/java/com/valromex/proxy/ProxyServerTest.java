/*
 * Checks the program's HTTP front door in this JVM: the CORS preflight for the portal's origin,
 * the refusal of another origin, the heartbeat's start time and the sendIcraPro answer.
 * ProxyRun.start is shared with the other test classes, so all these tests talk to the one running
 * program on port 4723.
 */
package com.valromex.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProxyServerTest {

    @BeforeAll
    static void start() throws Exception {
        ProxyRun.start();
    }

    @Test
    void preflightEchoesThePortalsOriginAndRequestedHeadersAndRefusesAnotherSite() throws Exception {
        // An OPTIONS request carrying the portal's origin and a requested header, as a browser
        // sends before a cross-origin POST.
        HttpResponse<String> r = ProxyRun.send(ProxyRun.request("/xml/heartbeat")
                .method("OPTIONS", HttpRequest.BodyPublishers.noBody())
                .header("Origin", "https://avukat.uyap.gov.tr")
                .header("Access-Control-Request-Headers", "content-type"));
        assertEquals(200, r.statusCode());
        assertEquals("https://avukat.uyap.gov.tr", r.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        // The requested header list is echoed as it was sent.
        assertEquals("content-type", r.headers().firstValue("Access-Control-Allow-Headers").orElse(null));

        // A POST from another origin is turned away with 403, no Access-Control-Allow-Origin
        // header and an empty body.
        r = ProxyRun.send(ProxyRun.request("/xml/heartbeat").header("Origin", "https://example.org")
                .POST(HttpRequest.BodyPublishers.ofString("<root/>")));
        assertEquals(403, r.statusCode());
        assertTrue(r.headers().firstValue("Access-Control-Allow-Origin").isEmpty() && r.body().isEmpty(), r.body());
    }

    @Test
    void heartbeatTellsTheStartTimeOfTheServingInstance() throws Exception {
        HttpResponse<String> r = ProxyRun.post("/xml/heartbeat", "<root/>");
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("<status>success</status>"), r.body());
        // Reads workingSince from the singleton in this JVM, so the test relies on ProxyRun.start
        // having run the program in-process.
        assertTrue(r.body().contains("<from>" + ProxyServer.getInstance().workingSince + "</from>"), r.body());
    }

    @Test
    void sendIcraProAnswersSuccess() throws Exception {
        HttpResponse<String> r = ProxyRun.post("/xml/sendIcraPro", "<root><data/></root>");
        assertEquals(200, r.statusCode());
        // Both a success status and status_code 1 must be in the answer.
        assertTrue(r.body().contains("<status>success</status>") && r.body().contains("<status_code>1</status_code>"), r.body());
    }
}
