/*
 * Runs the manager's real downloads against a JDK HttpServer on the loopback address. Every
 * request path is counted in hits. Paths starting with /file serve the same 100000-byte BODY and
 * answer a Range start with a 206 remainder; /file1 is held back until firstMayFinish is released,
 * and all other paths get 404. The shared listener records saved and complete events in order, so
 * each test can check both the files on disk and the order of callbacks. await polls its condition
 * because downloads finish on the manager's executor thread.
 */
package app.media.download;

import static app.media.download.DownloadTaskManagerTest.onEthernet;
import static app.media.download.DownloadTaskManagerTest.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Real downloads from a server on the loopback address, through the manager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private static final byte[] BODY = new byte[100_000];
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final String resourceUrl = "res-" + UUID.randomUUID();
    private final CountDownLatch firstMayFinish = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onComplete(String url) {
            events.add("complete " + url);
        }

        @Override
        public void onFileSaved(String cacheKey, String filePath) {
            events.add("saved " + cacheKey);
        }
    };

    @Before
    public void serve() throws Exception {
        // Fills BODY with a repeating byte pattern, so a file joined at a wrong offset would not
        // match it.
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 31);
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication(), "key");
        // Downloads run while the connectivity shadow reports an active ethernet network.
        onEthernet();
        // Port 0 lets the system choose a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Hits are counted before the 404 branch, so failing attempts show up in the counts as
            // well.
            hits.computeIfAbsent(exchange.getRequestURI().getPath(), k -> new AtomicInteger()).incrementAndGet();
            if (!exchange.getRequestURI().getPath().startsWith("/file")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Holds this handler for up to about 10 seconds until the test counts down the latch,
            // which keeps the first download in progress.
            if (exchange.getRequestURI().getPath().equals("/file1")) await(() -> firstMayFinish.getCount() == 0);
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Keeps every digit of the header, so bytes=40000- gives a start of 40000. Only a
            // start offset is read.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The length is the rest of the body from that start, e.g. 60000 bytes with status 206
            // for a start of 40000.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, BODY.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY, from, BODY.length - from);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static boolean await(BooleanSupplier condition) {
        try {
            // Polls every 20 ms up to 500 times, about 10 seconds, then returns the condition's
            // final value for the caller to assert.
            for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again instead of dropping it.
            Thread.currentThread().interrupt();
        }
        return condition.getAsBoolean();
    }

    private DownloadTaskManager manager(int mode, DownloadRequest... requests) {
        DownloadTaskManager manager = new DownloadTaskManager(List.of(requests), Executors.newSingleThreadExecutor(), resourceUrl, mode);
        // Every manager reports into the shared listener, so events collects the callbacks of all
        // its tasks.
        manager.listener = listener;
        return manager;
    }

    @Test
    public void aRefreshDownloadsTheFirstTaskAndItsCompletionStartsTheNext() throws Exception {
        String url1 = base + "/file1";
        String url2 = base + "/file2";
        DownloadTaskManager manager = manager(1, request("1", "g", url1), request("2", "g", url2));
        DownloadTask first = manager.getTask("1" + url1 + "v");
        DownloadTask second = manager.getTask("2" + url2 + "v");
        // The refresh starts only the first task. The second stays at 0 while the server holds
        // /file1 open.
        manager.refreshTasks();
        assertEquals(1, first.state);
        assertEquals(0, second.state);
        firstMayFinish.countDown();
        // The first download finishing lets the second start and finish.
        assertTrue(await(() -> second.state == 5));

        assertEquals(5, first.state);
        String path = DownloadTaskManager.getLocalPath(first);
        assertArrayEquals(BODY, Files.readAllBytes(Path.of(path)));
        // CacheIndex records the same saved path under the URL.
        assertEquals(path, CacheIndex.getInstance().getCachedPath(url1));
        // saved comes before complete for each file, and file2's events follow file1's, so the
        // downloads ran one after the other.
        assertEquals(List.of("saved " + url1, "complete " + url1, "saved " + url2, "complete " + url2), events);
        assertEquals(1, hits.get("/file2").get());

        // Complete tasks meet their threshold: they are reported and not downloaded again.
        DownloadListener groupListener = new DownloadListener() {
            @Override
            public void onComplete(String url) {
                events.add("group " + url);
            }

            @Override
            public void onFileSaved(String cacheKey, String filePath) {
            }
        };
        // listenersByKey is keyed by group id, here g. Hit counts still at 1 afterwards show the
        // refresh sent no new requests.
        manager.listenersByKey = new ConcurrentHashMap<>(Map.of("g", groupListener));
        manager.refreshTasks();
        assertTrue(events.containsAll(List.of("group " + url1, "group " + url2)));
        assertEquals(1, hits.get("/file1").get());
        assertEquals(1, hits.get("/file2").get());
    }

    @Test
    public void aFailingUrlEndsFailedAfterItsRetries() throws Exception {
        DownloadTaskManager manager = manager(1, request("1", "g", base + "/missing"));
        // The task got its own retry count when the manager was built, as
        // eachModeTakesItsOwnSettings shows, so both counts are set.
        manager.maxRetries = 3;
        DownloadTask task = manager.getTask("1" + base + "/missingv");
        task.maxRetries = 3;
        manager.refreshTasks();
        assertTrue(await(() -> task.state == 4));
        // One attempt plus three retries gives four hits on /missing. The task then ends failed
        // with state 4 and is removed from the manager.
        assertEquals(4, hits.get("/missing").get());
        assertTrue(await(() -> manager.getTask("1" + base + "/missingv") == null));
    }

    @Test
    public void theChecksumDecidesWhetherTheFileIsKept() throws Exception {
        DownloadRequest wrong = request("1", "g", base + "/file1");
        // A checksum that does not match BODY's MD5.
        wrong.checksum = "0123";
        DownloadRequest right = request("2", "g", base + "/file2");
        // BODY's MD5 as 32 hex digits; %032x keeps leading zeros.
        right.checksum = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(BODY)));
        // Released before the manager is built, so /file1 answers at once.
        firstMayFinish.countDown();
        DownloadTaskManager manager = manager(1, wrong, right);
        DownloadTask rejected = manager.getTask("1" + base + "/file1v");
        DownloadTask kept = manager.getTask("2" + base + "/file2v");
        manager.refreshTasks();
        assertTrue(await(() -> rejected.state == 4 && kept.state == 5));
        // A mismatch fails the task after a single request and removes its file, while the
        // matching file stays at its save path.
        assertEquals("no retry after a mismatch", 1, hits.get("/file1").get());
        assertFalse(new File(rejected.getSavePath()).exists());
        assertTrue(new File(kept.getSavePath()).exists());
    }

    @Test
    public void aPlayablePartIsFinishedThroughTheDownloaderAndGetsOnePlayer() throws Exception {
        String url = base + "/file";
        // Any source plays; MediaPlayer is loaded first, as loading it resets the shadow's settings.
        new MediaPlayer().release();
        // Every source is reported as 1000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        DownloadRequest request = request("1", "g", url);
        // The part may play at 40 percent. A mode 94 manager keys the task with its group first,
        // as in g1 plus URL plus v.
        request.type = 94;
        request.thresholdTag = "play";
        request.playThreshold = 40;
        DownloadTaskManager manager = manager(94, request);
        DownloadTask task = manager.getTask("g1" + url + "v");
        manager.refreshTasks();
        // The part plays from the URL while the Downloader fetches the rest (a second request).
        assertTrue(await(() -> task.state == 5 && PlayerRegistry.contains("g" + url)));
        assertEquals(2, hits.get("/file").get());
        String path = DownloadTaskManager.getLocalPath(task);
        // The file on disk is still exactly BODY, so the two fetched pieces were joined at the
        // right offset.
        assertArrayEquals(BODY, Files.readAllBytes(Path.of(path)));
        assertTrue(events.contains("saved " + url));

        // Once complete, the player plays the saved file: one per key, not prepared twice.
        DownloadTaskManager.prepareMedia(task);
        // Players are registered under the group id plus the source, here g plus the saved path
        // rather than the URL used while downloading.
        PlayerHolder holder = PlayerRegistry.players.get("g" + path);
        assertNotNull(holder);
        DownloadTaskManager.prepareMedia(task);
        // The second prepareMedia finds the holder already under that key.
        assertSame(holder, PlayerRegistry.players.get("g" + path));
        assertEquals("g" + path, task.playerKey);
    }
}
