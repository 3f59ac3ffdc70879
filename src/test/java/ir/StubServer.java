/*
 * Starts a separate Java process that runs stubs/SearchStub.java on a free local port, publishes
 * that port in the system property lorvator.stub.port, and returns the process once the port
 * accepts connections.
 */
package ir;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Starts the stand-in stubs/SearchStub.java on a free port and points the settings at it.
 */
public final class StubServer {

    public static Process start() throws Exception {
        int port;
        // Port 0 asks the system for any free port; the probe socket is closed again right away so
        // the stub process can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("lorvator.stub.port", String.valueOf(port));
        Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SearchStub.java",
                String.valueOf(port)).redirectErrorStream(true).redirectOutput(new File("target/search-stub.log")).start();
        // Polls up to 600 times with 100 ms sleeps, about a minute; the first connect that
        // succeeds means the stub listens, otherwise the process is destroyed before failing.
        for (int i = 0; i < 600; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return stub;
            } catch (IOException ex) {
                Thread.sleep(100);
            }
        }
        stub.destroy();
        throw new AssertionError("SearchStub did not start");
    }
}
