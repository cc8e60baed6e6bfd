/*
 * Tests small helpers and the contents update check on their own: stripping path extensions,
 * reading the OS version, a suspended operation queue, and fetches from a local HTTP server.
 * serve() creates the server and stores it in the field. The @After method then stops it after any
 * test that started one. The fetch test reads the live server's port and uses it both in the URL
 * and as the trailing fetch arguments.
 */
package jp.co.draratro.mc.so51c.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.mc.so51c.manual.cocoa.NSError;
import jp.co.draratro.mc.so51c.manual.cocoa.NSOpeartion;
import jp.co.draratro.mc.so51c.manual.cocoa.NSOperationQueue;
import jp.co.draratro.mc.so51c.manual.cocoa.NSStringUtility;
import jp.co.draratro.mc.so51c.manual.cocoa.UIDevice;
import jp.co.draratro.mc.so51c.manual.model.ContentsVersion;
import jp.co.draratro.mc.so51c.manual.operation.UpdateCheckOperation;

/** The cocoa helpers and the parts of the contents update (which nothing in the app starts). */
@RunWith(RobolectricTestRunner.class)
public class HelpersAndUpdateTest {
    /**
     * Set only by serve(). It stays null in tests that never start a server, which is why stop()
     * checks it.
     */
    private HttpServer server;

    /** A server on this machine's loopback that serves one two-line file; any other path is 404. */
    private String serve() throws IOException {
        // Port 0 lets the system pick a free port, so no fixed port can clash. With a backlog of
        // 0, HttpServer uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/manual.txt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Each line, including the last, ends in a newline, so the fetch assertion shows
                // whether every line break survives.
                byte[] body = "line 1\nline 2\n".getBytes("UTF-8");
                // A positive length sends a fixed content length equal to the body size, here 14
                // bytes (6 + 1 + 6 + 1).
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                // Closing the response body stream ends the exchange for the client.
                out.close();
            }
        });
        server.start();
        // getPort() gives the port actually bound. The base has no trailing slash, so callers
        // append paths that start with "/".
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    @Test
    public void pathsAndVersionNumbers() {
        // The only dot here is in a directory name, so the path must come back unchanged. The next
        // line shows that only the last component's ".htm" is dropped.
        assertEquals("contents.v2/readme", NSStringUtility.stringByDeletingPathExtension("contents.v2/readme"));
        assertEquals("contents.v2/p001", NSStringUtility.stringByDeletingPathExtension("contents.v2/p001.htm"));
        // Sets Build.VERSION.RELEASE under Robolectric. The 0.001 delta absorbs floating-point
        // error from converting "12.1".
        ShadowBuild.setVersionRelease("12.1");
        assertEquals(12.1, UIDevice.osVersion(), 0.001);
    }

    @Test
    public void suspendedQueueResumesAndFinishesAFailingOperation() throws Exception {
        NSOperationQueue queue = new NSOperationQueue(1);
        // One count per queued operation. await only returns true once the delegate has reported
        // both finished, including the one whose main() throws.
        final CountDownLatch finished = new CountDownLatch(2);
        queue.setDelegate(new NSOperationQueue.Delegate() {
            public void operationQueueDidExecuteOperation(NSOperationQueue operationQueue, NSOpeartion operation) {}
            public void operationQueueDidFinishOperation(NSOperationQueue operationQueue, NSOpeartion operation) {
                finished.countDown();
            }
        });
        // Suspending before adding keeps both operations queued, so neither can start until the
        // queue is resumed.
        queue.setSuspended(true);
        queue.addOperation(new NSOpeartion() {
            @Override
            protected void main() {
                throw new IllegalStateException("broken");
            }
        });
        queue.addOperation(new NSOpeartion());
        queue.setSuspended(false);
        // The five-second bound stops a queue that never finishes from hanging the run.
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertTrue(queue.operations().isEmpty());
    }

    @Test
    public void fetchesKeepLinesAndAFailedVersionFetchIsAFetchError() throws Exception {
        String host = serve();
        assertEquals("line 1\nline 2\n", NSStringUtility.StringWithContentsOfUrlUsingBasicAuth(
                host + "/manual.txt", null, null, "127.0.0.1", server.getAddress().getPort()));

        // A one-element array lets the anonymous delegate hand back the error it receives.
        final NSError[] failed = new NSError[1];
        // Only /manual.txt is registered, so this version URL gets a 404.
        UpdateCheckOperation check = new UpdateCheckOperation(host + "/version.json", new ContentsVersion());
        check.setDelegate(new UpdateCheckOperation.Delegate() {
            public void updateCheckOperationFoundUpdate(ContentsVersion downloadVersion) {}
            public void updateCheckOperationNotFoundUpdate() {}
            public void updateCheckOperationDidFailedWithError(NSError error) {
                failed[0] = error;
            }
        });
        // run() executes on the test thread, so any delegate call has happened by the time it
        // returns.
        check.run();
        // The 404 must come through the failure callback with the contents-get error code, not as
        // "no update found".
        assertEquals(UpdateCheckOperation.kErrorCodeContentsGetError, failed[0].code());
    }
}
