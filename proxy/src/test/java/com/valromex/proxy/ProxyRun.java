package com.valromex.proxy;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServers;

/**
 * Starts the program with the stand-in servers and talks to it as the browser client does.
 */
final class ProxyRun {

    /**
     * Set by the proxy-main thread and read by the polling thread; volatile makes the write
     * visible there.
     */
    private static volatile Throwable failure;
    /**
     * Only read and written inside the synchronized start, so the program is launched at most once
     * per JVM.
     */
    private static boolean started;

    private ProxyRun() {
    }

    /** ProxyServer.main (silent) in a background thread of this JVM, once; returns when it listens. */
    static synchronized void start() throws Exception {
        // Later calls skip the launch but still wait; if main has failed, awaitListening ends at
        // once and throws with that failure as its cause.
        if (!started) {
            StandInServers.start();
            // Checked before launching, so a connection cannot be made to some other program
            // holding the port.
            assertPortFree();
            Thread main = new Thread(() -> {
                try {
                    ProxyServer.main(new String[0]);
                } catch (Throwable e) {
                    failure = e;
                }
            }, "proxy-main");
            // Daemon, so this JVM can exit when the tests end while main is still serving.
            main.setDaemon(true);
            main.start();
            started = true;
        }
        awaitListening(() -> failure == null);
    }

    /** The program as a JVM of its own (for what ends the process), with this JVM's settings and the given options; returns when it listens. */
    static Process startProcess(String... options) throws Exception {
        StandInServers.start();
        assertPortFree();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Surefire's property holds the test class path; outside it the JVM's own class path is
        // used.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // Opens the internal PKCS#11 wrapper package of jdk.crypto.cryptoki to code on the class
        // path.
        List<String> command = new ArrayList<>(List.of(java, "--add-exports", "jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED"));
        for (String setting : new String[] {"jdk.net.hosts.file", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "smartcard.p12", "user.home"}) {
            // An unset property is passed as the text "null".
            command.add("-D" + setting + "=" + System.getProperty(setting));
        }
        command.addAll(List.of(options));
        command.addAll(List.of("-cp", cp, ProxyServer.class.getName()));
        Process p = new ProcessBuilder(command)
                .redirectErrorStream(true).redirectOutput(new File("proxy-process.out")).start();
        // Waiting stops as soon as the process exits, for example when it fails to start.
        awaitListening(p::isAlive);
        return p;
    }

    static HttpResponse<String> post(String path, String xml) throws Exception {
        return send(request(path).POST(HttpRequest.BodyPublishers.ofString(xml)).header("Content-Type", "text/xml; charset=UTF-8"));
    }

    static HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create("http://127.0.0.1:4723" + path));
    }

    /** A client of its own for each request: the program closes the connection after every answer. */
    static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        // A new client per request, HTTP/1.1 only, with the body read as a String.
        return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static boolean listening() {
        // Only checks that a connection is accepted; the socket is closed at once.
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 4723)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void assertPortFree() {
        if (listening()) {
            throw new IllegalStateException("Port 4723 is in use: stop the program that holds it before the tests");
        }
    }

    private static void awaitListening(BooleanSupplier alive) throws Exception {
        // At most 300 tries 100 ms apart, about 30 s, ending early once the supplier reports the
        // program dead.
        for (int i = 0; i < 300 && alive.getAsBoolean(); i++) {
            if (listening()) {
                return;
            }
            Thread.sleep(100);
        }
        // The cause is null when the process ended or when the wait simply ran out.
        throw new IllegalStateException("The program did not start listening on 4723", failure);
    }
}
