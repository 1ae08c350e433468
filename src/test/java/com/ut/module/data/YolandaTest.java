/*
 * Exercises the Yolanda upload service against local HTTP endpoints bound to the port of the
 * upload_url resource. EventRecorder.record stores events and queues a start of the service, which
 * the tests then build and start themselves before joining the threads it spawns and checking what
 * the endpoint received and what is left in DataStore. The cases cover a successful upload that
 * empties the store, a failure answer that keeps the data and lets a quick second start send
 * nothing, and overlapping starts for two resource identifiers.
 */
package com.ut.module.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.adi.collie.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.DataStore;
import unnamed.EventRecorder;
import unnamed.RecordManager;

@RunWith(RobolectricTestRunner.class)
public class YolandaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both the collector program and the HttpServer endpoints bind this port, so the service's
     * configured address reaches them.
     */
    private final int port = Uri.parse(app.getString(R.string.upload_url)).getPort();

    @Test
    public void recordedEventsReachTheCollectorAndLeaveTheStore() throws Exception {
        // Only a unique path is wanted; the file is removed so that whatever appears there comes
        // from the collector.
        File uploads = File.createTempFile("uploads", ".txt");
        uploads.delete();
        // Runs the collector source with the current JVM's java launcher, passing the port and
        // output path; stderr is merged so the readLine below sees whatever the collector prints
        // first.
        Process collector = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/collector/UploadCollector.java", String.valueOf(port), uploads.getPath())
                .redirectErrorStream(true).start();
        try {
            // the collector prints its first line once it listens
            assertNotNull(new BufferedReader(new InputStreamReader(collector.getInputStream())).readLine());
            EventRecorder.record("AddWallPaper");
            EventRecorder.record("MoreWallPaper");
            // Recording queued a start intent naming this package as resourceIdentifier; that same
            // intent is replayed into a service the test builds.
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(app.getPackageName(), start.getStringExtra("resourceIdentifier"));
            runUpload(start);
        } finally {
            collector.destroy();
            collector.waitFor();
        }
        String body = new String(Files.readAllBytes(uploads.toPath()), StandardCharsets.UTF_8);
        // both records, one line each, in any order (two records can share a millisecond)
        assertTrue(body, body.matches("(\\d+,(AddWallPaper|MoreWallPaper)\n){2}")
                && body.contains(",AddWallPaper\n") && body.contains(",MoreWallPaper\n"));
        // A null package means no records are left pending.
        assertNull(records());
        assertTrue(store().getUploadTimeConfig().getAll().isEmpty());
    }

    @Test
    public void failureAnswerKeepsRecordsAndSecondStartWithinThreeMinutesUploadsNothing() throws Exception {
        final int[] posts = {0};
        // Answers every request with status 200 and the body failure, so the outcome depends on
        // the body, not the HTTP status.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        failing.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                posts[0]++;
                exchange.sendResponseHeaders(200, 7);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write("failure".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        failing.start();
        try {
            EventRecorder.record("WallPaperBack");
            Intent start = shadowOf(app).getNextStartedService();
            // Threads alive now are remembered, so only those started afterwards are joined.
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            ServiceController<Yolanda> service = Robolectric.buildService(Yolanda.class, start).create().startCommand(0, 1);
            // The second start follows the first at once, well within three minutes.
            service.startCommand(0, 2);
            assertFalse(shadowOf(service.get()).isStoppedBySelf()); // the refused start leaves the upload running
            joinNewThreads(before);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        } finally {
            failing.stop(0);
        }
        assertEquals(3, posts[0]); // the first upload's three tries, none from the second start
        assertNotNull(records());
        // Both the records and the upload-time entry survive the failure.
        assertFalse(store().getUploadTimeConfig().getAll().isEmpty());
    }

    @Test
    public void anUploadEndingBesideAnotherKeepsTheServiceAndFreesOnlyItsOwnLock() throws Exception {
        // asked opens when the request arrives, and answer holds back the reply, keeping the first
        // upload in flight while the other start runs.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        final int[] posts = {0};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            posts[0]++;
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new java.io.IOException(e);
            }
            exchange.sendResponseHeaders(200, 7);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("success".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        try {
            EventRecorder.record("AddWallPaper");
            Intent start = shadowOf(app).getNextStartedService();
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            ServiceController<Yolanda> service = Robolectric.buildService(Yolanda.class, start).create().startCommand(0, 1);
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            // This snapshot is taken during the held upload, so the join below waits only for the
            // second start's work.
            Set<Thread> uploading = new HashSet<>(Thread.getAllStackTraces().keySet());
            // another resource with nothing to upload ends while the first upload waits for its answer
            service.withIntent(new Intent(start).putExtra("resourceIdentifier", "other")).startCommand(0, 2);
            joinNewThreads(uploading);
            assertFalse(shadowOf(service.get()).isStoppedBySelf());

            answer.countDown();
            // Releasing the reply lets the first upload finish, and only then does the service
            // stop itself.
            joinNewThreads(before);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            EventRecorder.record("MoreWallPaper");
            service.withIntent(start).startCommand(0, 3);
            joinNewThreads(before);
        } finally {
            // Counting down again releases a handler that may still be waiting when an assertion
            // failed first.
            answer.countDown();
            server.stop(0);
        }
        assertEquals(2, posts[0]); // the first upload's lock is gone: the next start uploads at once
        assertNull(records());
    }

    private void runUpload(Intent start) throws InterruptedException {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Robolectric.buildService(Yolanda.class, start).create().startCommand(0, 1);
        joinNewThreads(before);
    }

    /**
     * Joins every thread missing from the snapshot, waiting up to 70 seconds for each, so a hung
     * upload cannot block the test forever; threads started by other code are joined as well.
     */
    private static void joinNewThreads(Set<Thread> before) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                t.join(70000);
            }
        }
    }

    private DataStore store() {
        String pkg = app.getPackageName();
        // Builds a new DataStore on each call, keyed by the package name, with a path joining
        // .UTSystemConfig and the package name with the platform separator.
        return new DataStore(app, pkg, ".UTSystemConfig" + File.separator + pkg);
    }

    private RecordManager.RecordPackage records() {
        // The success checks expect getRecordPackage(false, null) to return null once nothing is
        // pending.
        return new RecordManager(store()).getRecordPackage(false, null);
    }
}
