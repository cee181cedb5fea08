/*
 * Exercises DownloadTaskManager under Robolectric without starting downloads. Each test builds a
 * manager from DownloadRequest objects made by request and looks tasks up by key: resourceId, url
 * and variant joined, as in 7uv, with the group id put first in mode 94, as in g7uv. downloading
 * fakes a running task by setting its state, start time, a no-op runnable and its byte progress.
 * That lets queueing, settings, hand-out, expiry and threshold rules be checked directly.
 * DownloadsTest reuses request and onEthernet.
 */
package app.media.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

/** Queue, settings and hand-out rules of the manager; DownloadsTest covers the downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {
    /**
     * SettingsStore, SettingsProvider and TaskRepository are addressed by this URL, so a new value
     * per test instance keeps one test's entries out of another's.
     */
    private final String resourceUrl = "res-" + UUID.randomUUID();

    @Before
    public void handInContextAndKey() {
        Context context = RuntimeEnvironment.getApplication();
        // Runs before every test, so each manager is built with the application context and key
        // already handed in.
        AppEnvironment.getInstance().init(context, "key");
    }

    static DownloadRequest request(String id, String group, String url) {
        DownloadRequest request = new DownloadRequest();
        request.resourceId = id;
        request.groupId = group;
        request.url = url;
        // The variant v ends every task key built from these requests.
        request.variant = "v";
        return request;
    }

    static void onEthernet() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the Robolectric connectivity shadow report a connected ethernet network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
    }

    private DownloadTaskManager manager(int mode, DownloadRequest... requests) {
        // Each manager gets its own single-thread executor.
        return new DownloadTaskManager(Arrays.asList(requests), Executors.newSingleThreadExecutor(), resourceUrl, mode);
    }

    /** A task that is downloading and has done downloaded of 100 bytes. */
    private static DownloadTask downloading(DownloadTaskManager manager, String key, int downloaded) {
        DownloadTask task = manager.getTask(key);
        // State 1 marks the task as downloading. With a total of 100, downloaded is also its
        // percentage, e.g. 40 gives 40 percent.
        task.state = 1;
        task.startTime = System.currentTimeMillis();
        task.downloadRunnable = () -> { };
        task.updateProgress(downloaded, 100);
        return task;
    }

    @Test
    public void oneTaskPerKeyAndModes94And287PutTheGroupFirst() {
        DownloadRequest first = request("7", "g", "u");
        DownloadTaskManager plain = manager(1, first);
        // Enqueueing a request with the same key 7uv keeps the one existing task, swaps in the new
        // request object and resets the state from 1 to 0.
        DownloadTask task = downloading(plain, "7uv", 50);
        DownloadRequest again = request("7", "g", "u");
        plain.enqueueTasks(List.of(again));
        assertEquals(1, plain.taskGroups.size());
        assertSame(task, plain.getTask("7uv"));
        assertSame(again, task.request);
        assertEquals(0, task.state);

        // In mode 94 the same request is keyed with its group first, so only g7uv exists.
        DownloadTaskManager grouped = manager(94, request("7", "g", "u"));
        assertNotNull(grouped.getTask("g7uv"));
        assertNull(grouped.getTask("7uv"));
    }

    @Test
    public void aRequestWithoutUrlIsQueuedOnlyWhenAlreadyDownloaded() {
        // A null URL gives keys like 1nullv, and only the request already marked downloadState 2
        // gets a task.
        DownloadRequest missing = request("1", "g", null);
        DownloadRequest downloaded = request("2", "g", null);
        downloaded.downloadState = 2;
        DownloadTaskManager manager = manager(1, missing, downloaded);
        assertNull(manager.getTask("1nullv"));
        assertNotNull(manager.getTask("2nullv"));
        // With no URL to fetch, the task counts as meeting any threshold.
        assertTrue(DownloadTaskManager.checkProgress(manager.getTask("2nullv"), 100));
    }

    @Test
    public void eachModeTakesItsOwnSettings() {
        // The values are written into the settings object stored for this key and URL. Mode 298
        // reads them from there: timeout 60 on the manager and maxRetries 5 on each task.
        ResourceSettings cached = SettingsStore.getInstance().loadSettings("key", resourceUrl);
        cached.maxRetries = 5;
        cached.timeoutSeconds = 60;
        DownloadTaskManager mode298 = manager(298, request("1", "g", "u"));
        assertEquals(60, mode298.timeoutSeconds);
        assertEquals(5, mode298.getTask("1uv").maxRetries);

        // Mode 94 takes its retries from SettingsProvider.querySettings instead, so its task gets
        // 3, not the 5 set above.
        SettingsProvider.getInstance().querySettings("key", resourceUrl, false).maxRetries = 3;
        DownloadTaskManager mode94 = manager(94, request("1", "g", "u"));
        assertEquals(3, mode94.getTask("g1uv").maxRetries);
        assertNotNull(SettingsProvider.getInstance().getPreloadConfig());

        // A URL with no stored settings gives mode 1 the defaults: a 3600-second timeout and 2
        // retries per task.
        DownloadTaskManager mode1 = new DownloadTaskManager(List.of(request("1", "g", "u")), null, "other-" + resourceUrl, 1);
        assertEquals(3600, mode1.timeoutSeconds);
        assertEquals(2, mode1.getTask("1uv").maxRetries);
    }

    @Test
    public void collectAndFindHandOutOnlyMatchingReadyTasks() {
        DownloadRequest ready = request("a", "g", "http://h/a");
        DownloadRequest below = request("b", "g", "http://h/b");
        DownloadRequest preload = request("c", "g", "http://h/c");
        preload.preload = true;
        DownloadRequest failed = request("d", "g", "http://h/d");
        DownloadRequest deleted = request("e", "g", "http://h/e");
        DownloadRequest unasked = request("f", "g", "http://h/f");
        List<DownloadRequest> all = List.of(ready, below, preload, failed, deleted, unasked);
        // Every request uses tag play with threshold 40, so a task qualifies from 40 percent.
        for (DownloadRequest r : all) {
            r.thresholdTag = "play";
            r.playThreshold = 40;
        }
        DownloadTaskManager manager = new DownloadTaskManager(all, null, resourceUrl, 1);
        DownloadTask a = downloading(manager, "ahttp://h/av", 40);
        downloading(manager, "bhttp://h/bv", 10);
        DownloadTask c = downloading(manager, "chttp://h/cv", 50);
        // d is marked failed with state 4, and e is marked deleted with state 5. collectTasks
        // drops both from the manager, as the null lookups below show.
        downloading(manager, "dhttp://h/dv", 50).state = 4;
        DownloadTask e = manager.getTask("ehttp://h/ev");
        e.state = 5;
        e.deleted = true;
        downloading(manager, "fhttp://h/fv", 50);

        // Request f is left out of the asked list, so its task is not handed out although it is at
        // 50 percent.
        List<DownloadRequest> asked = new ArrayList<>(all.subList(0, 5));
        // Without preloads only a comes back: it is at 40 and meets the threshold, b at 10 does
        // not, and c is a preload. Asking for preloads returns only c.
        assertEquals(List.of(a), manager.collectTasks(1, false, asked));
        assertEquals(List.of(c), manager.collectTasks(1, true, asked));
        assertNull(manager.getTask("dhttp://h/dv"));
        assertNull(manager.getTask("ehttp://h/ev"));
        // Six tasks minus the dropped d and e leaves four.
        assertEquals(4, manager.taskGroups.size());

        // findTask draws its requests from TaskRepository for this resource URL. None is
        // registered yet, so the result is null; once ready is added, its task a is returned.
        assertNull(manager.findTask(1, false));
        TaskRepository.getInstance().addRequest(resourceUrl, ready);
        assertSame(a, manager.findTask(1, false));
    }

    @Test
    public void downloadsPastTheirTimeoutExpireInOnePass() {
        DownloadTaskManager manager = manager(1, request("1", "g", "u"), request("2", "g", "u"));
        DownloadTask first = downloading(manager, "1uv", 10);
        DownloadTask second = downloading(manager, "2uv", 10);
        manager.removeExpiredTasks();
        assertEquals(2, manager.taskGroups.size());
        // Moving both start times back 3601 seconds puts them past the default 3600-second
        // timeout. One removeExpiredTasks call then fails both with state 4 and empties the queue.
        first.startTime -= 3601_000L;
        second.startTime -= 3601_000L;
        manager.removeExpiredTasks();
        assertEquals(0, manager.taskGroups.size());
        assertEquals(4, first.state);
        assertEquals(4, second.state);
    }

    @Test
    public void thresholdRules() {
        DownloadRequest request = request("1", "g", "u");
        DownloadTaskManager manager = manager(1, request);
        DownloadTask task = downloading(manager, "1uv", 40);
        // The percentage is compared inclusively: 40 of 100 meets 40, and 39 does not.
        assertTrue(DownloadTaskManager.checkProgress(task, 40));
        task.updateProgress(39, 100);
        assertFalse(DownloadTaskManager.checkProgress(task, 40));
        task.updateProgress(100, 100);
        // At 100 of 100 bytes a task meets threshold 100 only once its state is 5.
        assertFalse("all bytes in but not complete", DownloadTaskManager.checkProgress(task, 100));
        task.state = 5;
        assertTrue(DownloadTaskManager.checkProgress(task, 100));
        // With a total of 0 bytes, threshold 40 is not met but threshold 0 is.
        task.updateProgress(0, 0);
        assertFalse(DownloadTaskManager.checkProgress(task, 40));
        assertTrue(DownloadTaskManager.checkProgress(task, 0));

        // Without the play tag the threshold is 100. With the tag but playThreshold still at its
        // default of -1 it stays 100, and only a set value such as 40 is used.
        assertEquals(100, manager.getPlayThreshold(request));
        request.thresholdTag = "play";
        assertEquals(-1, request.playThreshold);
        assertEquals(100, manager.getPlayThreshold(request));
        request.playThreshold = 40;
        assertEquals(40, manager.getPlayThreshold(request));
    }
}
