/*
 * Starts the program as a separate process and checks that the killyourself route answers with its
 * exit text, and that the process then ends by itself with code 0.
 */
package com.valromex.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(1) // runs before any test class starts the program in this JVM, as both need port 4723
class KillYourselfTest {

    @Test
    void killyourselfAnswersThenTheProcessEnds() throws Exception {
        Process p = ProxyRun.startProcess();
        try {
            HttpResponse<String> r = ProxyRun.post("/xml/killyourself", "<root/>");
            assertEquals(200, r.statusCode());
            assertTrue(r.body().contains("<exit>ProxyServer.java ends.</exit>"), r.body());
            // waitFor answers false after 30 seconds, so a process that keeps running fails here.
            assertTrue(p.waitFor(30, TimeUnit.SECONDS), "the process is still running");
            assertEquals(0, p.exitValue());
        } finally {
            // This runs even after a failed assertion, so no process is left holding the port.
            p.destroyForcibly();
        }
    }
}
