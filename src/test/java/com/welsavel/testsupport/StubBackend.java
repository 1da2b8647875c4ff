/*
 * Makes sure a StubServer process answers before tests run, at most once per test JVM. start()
 * holds the class lock and checks the static flag, then probes the address for a server that is
 * already running. If none answers, it builds a class path from the compiled test classes and the
 * Gson jar and launches a child java process. It then polls that process's log for a ready line.
 * address() and eventsUrl() reread the hosts file on every call, so the probe, the child's
 * arguments and the tests' event URL all resolve the same way.
 */
package com.welsavel.testsupport;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in backend (backend.StubServer, stubs/backend) as its own JVM, once per test
 * JVM, on ports 443 and 80 of the address the JVM's hosts file (jdk.net.hosts.file) gives the
 * code's host names, and stops it when the JVM exits. A stand-in that is already
 * running (e.g. from the start command) is reused. Paths are relative to the project base dir,
 * the tests' working dir.
 */
public final class StubBackend {

    private static final long START_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);
    /**
     * Set only after a server is found or has printed its ready line, and only inside synchronized
     * start(). A failed or interrupted start leaves it false, so the next call tries again from
     * the probe.
     */
    private static boolean started;

    private StubBackend() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        if (isRunning()) {
            started = true;
            return;
        }
        try {
            File log = new File("target/stub-backend.log");
            String java = new File(System.getProperty("java.home"), "bin/java").getPath();
            String classPath = classesDir() + File.pathSeparator + gsonJar();
            // The arguments are the keystore path and its password, the data directory and the
            // listen address. stdout and stderr are merged into one file, which redirectOutput
            // truncates on each launch. AccountJobsTest counts the POST lines in that same file,
            // so the file must keep this path.
            final Process process = new ProcessBuilder(java, "-cp", classPath, "backend.StubServer",
                    "target/tls/server.p12", "changeit", "stubs/backend/data", address())
                    .redirectErrorStream(true)
                    .redirectOutput(log)
                    .start();
            // The hook is registered only for a process this method launched. A server that was
            // found running is never destroyed here.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public void run() {
                    process.destroy();
                }
            });

            // The full log is reread every 100 ms. The loop stops early if the child exits, and
            // stops after 30 s at most. In both cases the child is killed and the log text goes
            // into the exception.
            long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
            while (!read(log).contains("StubServer ready")) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    process.destroy();
                    throw new IllegalStateException("StubServer did not start:\n" + read(log));
                }
                Thread.sleep(100);
            }
            started = true;
        } catch (IOException e) {
            throw new IllegalStateException("Could not start StubServer", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared before the failure is
            // rethrown.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while starting StubServer", e);
        }
    }

    /**
     * The log exists by this point because ProcessBuilder creates the redirect file when the
     * process starts.
     */
    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8"));
    }

    /**
     * True when 443 is listening and port 80 answers the stand-in's own /__stub/events.
     */
    private static boolean isRunning() {
        // Both checks must pass: a TCP connect to 443 within 1 s, then an HTTP GET on port 80. Any
        // IOException, such as a refused connection, a timeout or a non-HTTP reply, gives false.
        try {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(address(), 443), 1000);
            } finally {
                socket.close();
            }
            HttpURLConnection connection =
                    (HttpURLConnection) new URL(eventsUrl()).openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(2000);
            try {
                // Only a 200 counts, so another service on port 80 that answers with an error is
                // not taken for the server.
                return connection.getResponseCode() == 200;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** The address the hosts file maps the code's host names to. */
    public static String address() {
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        try {
            for (String line : Files.readAllLines(new File(hostsFile).toPath(), Charset.forName("UTF-8"))) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    return line.trim().split("\\s+")[0];
                }
            }
        } catch (IOException | RuntimeException e) {
            // no hosts file: the default address
        }
        // Also reached when the file has only comments or blank lines.
        return "127.0.0.1";
    }

    /** The stand-in's list of the tracking events it received. */
    public static String eventsUrl() {
        // Plain HTTP on the default port 80, which is the second port isRunning checks.
        return "http://" + address() + "/__stub/events";
    }

    /**
     * The class path entry holding backend/StubServer.class (target/test-classes: the stand-in is
     * built with the test sources).
     */
    private static String classesDir() {
        // The first class path entry that holds the class file wins. The relative fallback depends
        // on the working directory being the project base.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (new File(entry, "backend/StubServer.class").isFile()) {
                return entry;
            }
        }
        return "target/test-classes";
    }

    private static String gsonJar() {
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // The pattern matches only digits and dots after the prefix, so "gson-2.8.9.jar"
            // matches and "gson-2.8.9-sources.jar" does not.
            if (new File(entry).getName().matches("gson-[0-9.]+\\.jar")) {
                return entry;
            }
        }
        // Falls back to wherever the Gson class was loaded from, as the path part of that
        // location's URL.
        return Gson.class.getProtectionDomain().getCodeSource().getLocation().getPath();
    }
}
