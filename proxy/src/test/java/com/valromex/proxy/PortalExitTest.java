package com.valromex.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(2) // a JVM of its own, like KillYourselfTest: before any test class starts the program in this JVM
class PortalExitTest {

    @Test
    void atExitThePortalSessionIsLoggedOut() throws Exception {
        Process p = ProxyRun.startProcess();
        try {
            String cookie = PortalTest.login();
            assertEquals(PortalTest.HOLDER, PortalTest.held(cookie));
            ProxyRun.post("/xml/killyourself", "<root/>");
            // A false result means the process was still alive after 30 s; the null check below is
            // only meaningful once the exit handling has run.
            assertTrue(p.waitFor(30, TimeUnit.SECONDS), "the process is still running");
            assertNull(PortalTest.held(cookie));
        } finally {
            p.destroyForcibly();
        }
    }

    @Test
    void onASystemWithATurkishCharsetAForwardedBodyStaysUtf8() throws Exception {
        // The option is added after the settings copied from this JVM, so only the child's default
        // charset differs.
        Process p = ProxyRun.startProcess("-Dfile.encoding=ISO-8859-9");
        try {
            HttpResponse<String> r = ProxyRun.send(ProxyRun.request("/jsp/kaydet.ajx").header("zookie", PortalTest.login())
                    .POST(HttpRequest.BodyPublishers.ofString("ad=İçerik")));
            assertEquals("POST /jsp/kaydet.ajx\n\nad=İçerik", r.body().trim());
        } finally {
            p.destroyForcibly();
            // Waiting for the killed process makes sure its listening socket is gone before the
            // next start checks that port 4723 is free.
            p.waitFor(30, TimeUnit.SECONDS);
        }
    }
}
