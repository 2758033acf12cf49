package com.valromex.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
            assertTrue(p.waitFor(30, TimeUnit.SECONDS), "the process is still running");
            assertNull(PortalTest.held(cookie));
        } finally {
            p.destroyForcibly();
        }
    }
}
