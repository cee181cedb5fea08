package app.media.download;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import z.jk2a.l21sal.a3lsl.al32s.s23l.dq5;

public final class DownloadTaskManager {
    /**
     * Filled from AppEnvironment in the constructor; handed to each new DownloadTask and used for
     * the network type check in refreshTasks.
     */
    public Context appContext; // 应用上下文
    public GlobalSettings globalSettings; // 全局配置
    public String resourceUrl; // 资源URL
    /**
     * Selects which settings source enqueueTasks reads and which branches refreshTasks, findTask
     * and getTaskLimit take; 94 and 287 are handled alike almost everywhere, with 287 differing
     * only in the flag passed to querySettings in refreshTasks.
     */
    public int mode = 1; // 当前模式
    /**
     * Receives onComplete and onFileSaved forwarded from each task's listener installed by
     * refreshTasks, and onComplete directly there when a task meets its threshold in modes 297 or
     * 298.
     */
    public DownloadListener listener; // 事件监听器
    /**
     * Looked up by request.getGroupId(), so a group listener is notified only for tasks whose
     * request carries that group id.
     */
    public ConcurrentHashMap<String, DownloadListener> listenersByKey; // 按key分组的监听器
    /**
     * Used by mode 1 and mode 42 and by getTaskLimit for requests of type 42; filled by
     * enqueueTasks or lazily by refreshTasks when still null.
     */
    public ResourceSettings defaultSettings = null; // 默认资源设置
    /**
     * Used for mode 298 and for requests of type 298; getTaskLimit and refreshTasks query it only
     * when it is still null, so a value once loaded is reused.
     */
    public ResourceSettings cachedSettings = null; // 缓存的资源设置
    /**
     * The constructor adds its argument here and passes this list to enqueueTasks, which clears it
     * after a successful run, so it is normally empty once construction ends.
     */
    public List<DownloadRequest> pendingRequests = new ArrayList<>(); // 待处理请求
    /**
     * When false, refreshTasks starts only tasks whose state is 2; it is set by stateListener, by
     * refreshTasks when nothing is downloading, and cleared just before a start in modes 1, 95 and
     * 298.
     */
    public boolean needsRefresh = true;
    /**
     * Attached to every task refreshTasks is about to start, so status changes from that task feed
     * back into this manager.
     */
    public StateListener stateListener = new StateListener() { // 状态监听器
        @Override
        public final void onStateChanged(long timestamp, int status) {
            // 状态为 4、5、6 时标记刷新并重新调度任务
            if (status == 5 || status == 4 || status == 6) {
                // Setting the flag before refreshTasks lets the refresh start waiting tasks, not
                // only those in state 2.
                needsRefresh = true;
                refreshTasks();
            }
            // Status 2 only raises the flag; the next refreshTasks call, from any source, will
            // then start waiting tasks.
            if (status == 2) needsRefresh = true;
        }
    };

    /**
     * Each element is a map keyed by the string built in enqueueTasks; loops walk it by index
     * while holding its monitor and step the index back after a removal so the group that slides
     * into that slot is not skipped.
     */
    public CopyOnWriteArrayList<Map<String, DownloadTask>> taskGroups = new CopyOnWriteArrayList<>(); // 任务列表
    public ExecutorService executor; // 执行器服务
    /**
     * Held in seconds but compared with millisecond differences as timeoutSeconds * 1000, so the
     * default 3600 means 3,600,000 ms; enqueueTasks overwrites it from the mode's settings.
     */
    public long timeoutSeconds = 3600; // 超时时间
    /**
     * Copied into each task on enqueue and on timeout; the value 2 also ends refreshTasks early on
     * any network other than ethernet.
     */
    public int maxRetries = 2; // 最大重试次数

    /**
     * Fields are assigned before enqueueTasks runs because that call reads mode, resourceUrl,
     * executor and appContext to build tasks.
     */
    public DownloadTaskManager(List<DownloadRequest> pending, ExecutorService executor, String url, int mode) {
        // A null argument leaves pendingRequests empty, and enqueueTasks then returns at once
        // without loading settings.
        if (pendingRequests != null && pending != null) pendingRequests.addAll(pending);

        this.appContext = AppEnvironment.getInstance().context;
        this.executor = executor;
        this.resourceUrl = url;
        this.mode = mode;

        // The same list is both the input and pendingRequests, so its requests are turned into
        // tasks before enqueueTasks clears it at the end.
        enqueueTasks(pendingRequests);
    }

    /**
     * Drops every group whose task has been in state 1 longer than the timeout, after cancelling
     * it and reporting error code 2, and every group whose task is in a state other than 0, 1, 5
     * or 6; a Throwable is printed and stops the pass early.
     */
    public final void removeExpiredTasks() {
        if (taskGroups != null) {
            try {
                synchronized (taskGroups) {
                    long currentTime = System.currentTimeMillis();

                    // 遍历任务组并删除过期任务
                    for (int i = 0; i < taskGroups.size(); i++) {
                        Map<String, DownloadTask> taskGroup = taskGroups.get(i);

                        for (Map.Entry<String, DownloadTask> entry : taskGroup.entrySet()) {
                            DownloadTask task = entry.getValue();
                            if (task == null) continue;

                            // Example: a task started 10,000 ms ago with the default timeout gives
                            // 10,000 > 3,600,000, false, so it stays unless its state rules it out
                            // below.
                            long elapsedMillis = currentTime - task.startTime;

                            if (elapsedMillis > timeoutSeconds * 1000 && task.state == 1) {
                                // 下载超时：取消任务并标记为状态 4
                                task.cancel();
                                task.reportError(2, "download timeout");
                                task.state = 4;
                                // maxRetries is refreshed on the task before release so the task
                                // carries the current limit even after it is marked failed.
                                task.maxRetries = maxRetries;
                                task.release();
                                taskGroups.remove(taskGroup);
                                // The list shifted left by one after the removal, so stepping back
                                // keeps the outer loop on the group that now sits at this index.
                                i--;
                                continue;
                            }

                            // Only states 0, 1, 5 and 6 survive.
                            if (task.state != 1 && task.state != 5 && task.state != 0 && task.state != 6) {
                                task.release();
                                taskGroups.remove(taskGroup);
                                i--;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prunes the task list, refreshes timeout and retry limits from the settings source chosen by
     * mode, then for each usable request resets the task with the same key or creates a new one;
     * null or empty input does nothing.
     */
    public final void enqueueTasks(List<DownloadRequest> requests) {
        if (requests == null || requests.size() == 0) return;

        // Pruning first means a key whose group was just removed gets a fresh task below instead
        // of a reset of the old one.
        removeFinishedTasks();
        removeExpiredTasks();

        // In modes 1, 94, 287 and 95 any exception while reading settings returns before any
        // request is enqueued and before pendingRequests is cleared; mode 298 has no such guard,
        // so its exceptions reach the caller.
        switch (mode) {
            case 1:
                try {
                    if (!TextUtils.isEmpty(resourceUrl)) {
                        // With an empty resourceUrl this branch changes nothing, so timeoutSeconds
                        // and maxRetries keep their earlier values.
                        defaultSettings = SettingsStore.getInstance().getSettings(AppEnvironment.getInstance().getAppKey(), resourceUrl);

                        if (defaultSettings == null) {
                            defaultSettings = ResourceSettings.createDefault(resourceUrl);
                        }
                        if (defaultSettings != null) {
                            timeoutSeconds = defaultSettings.timeoutSeconds;
                            maxRetries = defaultSettings.maxRetries;
                        }
                    }
                } catch (Exception ignored) {
                    return;
                }
                break;
            case 94:
            case 287:
                try {
                    // If the class cannot be loaded, Class.forName throws ClassNotFoundException,
                    // which the catch below turns into an early return with nothing enqueued.
                    Class.forName("z.jk2a.l21sal.a3lsl.al32s.s23l.dq5");
                    dq5 config = SettingsProvider.getInstance().getPreloadConfig();
                    // When config is null the load is only triggered; config itself stays null for
                    // this call, so timeoutSeconds keeps its previous value until a later enqueue.
                    if (config == null) SettingsProvider.getInstance().loadPreloadConfig();
                    if (config != null) timeoutSeconds = config.timeoutSeconds;
                    if (!TextUtils.isEmpty(resourceUrl)) {
                        globalSettings = SettingsProvider.getInstance().getSettings(AppEnvironment.getInstance().getAppKey(), resourceUrl);
                    }

                    // globalSettings survives between calls, so with an empty resourceUrl a value
                    // fetched by an earlier call still sets maxRetries here.
                    if (globalSettings != null) {
                        maxRetries = globalSettings.maxRetries;
                    }
                } catch (Exception ignored) {
                    return;
                }
                break;
            case 298:
                // The cached lookup is tried first and loadSettings is the fallback; if both give
                // null, timeout and retries stay unchanged.
                cachedSettings = SettingsStore.getInstance().getCachedSettings(AppEnvironment.getInstance().getAppKey(), this.resourceUrl);
                if (cachedSettings == null) {
                    cachedSettings = SettingsStore.getInstance().loadSettings(AppEnvironment.getInstance().getAppKey(), this.resourceUrl);
                }
                if (cachedSettings != null) {
                    timeoutSeconds = cachedSettings.timeoutSeconds;
                    maxRetries = cachedSettings.maxRetries;
                }
                break;
            case 95:
                try {
                    if (!TextUtils.isEmpty(resourceUrl)) {
                        ResourceSettings settings = SettingsStore.getInstance().getSettings(AppEnvironment.getInstance().getAppKey(), this.resourceUrl);

                        if (settings == null) {
                            // Unlike mode 1, the settings found or created here are kept only in a
                            // local variable and are not stored in defaultSettings.
                            settings = ResourceSettings.createFallback(resourceUrl);
                        }
                        timeoutSeconds = settings.timeoutSeconds;
                        maxRetries = settings.maxRetries;
                    }
                } catch (Exception ignored) {
                    return;
                }
                break;
            // Modes without a case, 42 among them, keep the current timeout and retry values.
            default:
                break;
        }

        // 逐个处理请求
        for (int i = 0; i < requests.size(); i++) {
            DownloadRequest item = requests.get(i);
            if (item == null) continue;

            // The key is built by joining the parts with no separator. In modes 94 and 287 the
            // group id comes first. For example, group "g", id "7", url "u" and variant "v" give
            // "7uv" without the group and "g7uv" with it. A null part is added as the text
            // "null".
            String taskKey = (mode == 94 || mode == 287) ? (item.getGroupId() + item.resourceId + item.url + item.variant) : (item.resourceId + item.url + item.variant);

            // 处理下载任务
            boolean isCompleted = false;
            try {
                // Only downloadState 2 counts as completed; any Throwable reading it leaves the
                // request treated as not completed.
                isCompleted = (item.downloadState == 2);
            } catch (Throwable ignored) {
            }
            // A request that is not completed needs a URL to download from; a completed one is
            // kept even with an empty URL.
            if (!isCompleted && TextUtils.isEmpty(item.url)) continue;
            if (taskGroups == null) continue;
            // The lock is taken per request, so other threads may interleave between requests of
            // the same batch.
            synchronized (taskGroups) {
                boolean found = false;

                try {
                    // Linear search by key; the first group holding the key wins and its task is
                    // reused rather than replaced.
                    for (int j = 0; j < taskGroups.size(); j++) {
                        Map<String, DownloadTask> taskGroup = taskGroups.get(j);

                        if (taskGroup != null && taskGroup.containsKey(taskKey)) {
                            DownloadTask task = taskGroup.get(taskKey);
                            task.request = item;
                            task.maxRetries = maxRetries;
                            // The existing task takes the new request and retry limit and is reset
                            // with false before being written back.
                            task.resetState(false);
                            taskGroup.remove(taskKey);
                            // Removing and putting back the same key leaves the map with its
                            // single entry; the set call stores the same map at the same index.
                            taskGroup.put(taskKey, task);
                            taskGroups.set(j, taskGroup);

                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        // A new task gets the context, request, executor and resource URL, then
                        // the current retry limit and this manager's mode.
                        DownloadTask task = new DownloadTask(appContext, item, executor, resourceUrl);
                        task.maxRetries = maxRetries;
                        task.mode = mode;

                        // 创建新任务并添加到任务列表
                        Map<String, DownloadTask> taskGroup = new HashMap<>();
                        taskGroup.put(taskKey, task);
                        taskGroups.add(taskGroup);
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        // Clears pendingRequests even when requests was a different list, so queued requests not
        // passed in this call are dropped.
        if (pendingRequests != null && pendingRequests.size() > 0) pendingRequests.clear();
    }


    /**
     * 移除已标记删除的下载任务
     */
    public final void removeFinishedTasks() {
        // Removes only groups whose task has a request and the deleted flag set; task.delete()
        // runs before the group is dropped, and any Throwable silently ends the pass.
        if (taskGroups != null) {
            try {
                synchronized (taskGroups) {
                    for (int i = 0; i < taskGroups.size(); i++) {
                        Map<String, DownloadTask> group = taskGroups.get(i);

                        for (Map.Entry<String, DownloadTask> entry : group.entrySet()) {
                            DownloadTask task = entry.getValue();

                            if (task != null && task.request != null && task.deleted) {
                                task.delete();
                                taskGroups.remove(group);
                                i--;
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 获取任务限制
     *
     * @param request 请求
     * @return 进度阈值, 默认 100
     */
    public final int getTaskLimit(DownloadRequest request) {
        // Any Throwable, including a null request or a settings lookup that returns null, falls
        // through to the default of 100.
        try {
            // For type 298, cachedSettings is queried once and reused; if the query gives null,
            // the dereference fails and 100 is returned.
            if (request.type == 298) {
                if (cachedSettings == null) {
                    cachedSettings = SettingsStore.getInstance().querySettings(AppEnvironment.getInstance().getAppKey(), resourceUrl);
                }

                return cachedSettings.playThreshold;
            } else if (request.type == 42) {
                try {
                    if (defaultSettings != null) {
                        return defaultSettings.playThreshold;
                    }
                } catch (Exception ignored) {
                }

                return 100;
            } else {
                // All other types use globalSettings, queried with flag false on first use;
                // example: a stored playThreshold of 30 makes this return 30.
                if (globalSettings == null) {
                    globalSettings = SettingsProvider.getInstance().querySettings(AppEnvironment.getInstance().getAppKey(), resourceUrl, false);
                }
                return globalSettings.playThreshold;
            }
        } catch (Throwable ignored) {
        }

        return 100;
    }

    /**
     * Returns the request URL unless the task is in state 5 or 6 and its saved local path is
     * non-blank and names an existing file, in which case that local path is returned; example:
     * state 5 with an existing saved file gives the file path, state 1 gives the URL.
     */
    public static synchronized String getLocalPath(DownloadTask t) {
        String path = t.request.url;

        try {
            // 状态为5或6且本地文件存在时使用本地路径
            if (t.state == 5 || t.state == 6) {
                String savedPath = t.localPath;

                if (!StringChecker.isBlank(savedPath)) {
                    File file = new File(savedPath);
                    if (file.exists()) {
                        path = savedPath;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return path;
    }

    /**
     * 判断文件是否已缓存或不需要缓存
     */
    public final boolean isCached(String urlToCache, DownloadRequest item) {
        // Returns true when caching is not needed or already done: skipCache set, an empty URL, or
        // cacheMode 1 on a request not yet downloaded; otherwise true only if the cache index or
        // proxy cache reports a non-blank path.
        if (item.skipCache || TextUtils.isEmpty(urlToCache)) {
            return true;
        } else {
            if (item.cacheMode == 1) {
                boolean isDownloaded = false;
                try {
                    isDownloaded = (item.downloadState == 2);
                } catch (Throwable ignored) {
                }
                if (!isDownloaded) return true;
            }

            if (StringChecker.isNotBlank(CacheIndex.getInstance().getCachedPath(urlToCache))) {
                return true;
            }

            if (StringChecker.isNotBlank(ProxyCacheManager.Holder.INSTANCE.findCachedFile(urlToCache))) {
                return true;
            }
        }

        return false;
    }

    /**
     * The parameter mode shadows the field and governs most branches here, while timeoutSeconds
     * and removals use manager state; returns the list of matching tasks, or null when a state-5
     * task with no save path is not cache-ready.
     */
    public final List<DownloadTask> collectTasks(int mode, boolean onlyCachedOnly, List<DownloadRequest> rxData) {
        List<DownloadTask> result = new ArrayList<>();
        if (taskGroups != null) {
            synchronized (taskGroups) {
                try {
                    long currentTime = System.currentTimeMillis();
                    for (int i = 0; i < taskGroups.size(); i++) {
                        Map<String, DownloadTask> taskGroup = taskGroups.get(i);

                        for (Map.Entry<String, DownloadTask> entry : taskGroup.entrySet()) {
                            DownloadTask task = entry.getValue();
                            if (task == null || task.request == null) continue;
                            DownloadRequest rxItem = task.request;
                            boolean isValid = false;
                            // A task is kept only when some request in rxData has the same
                            // resourceId and the same group id, both group ids non-empty; tasks
                            // with an empty group id never match.
                            for (DownloadRequest item : rxData) {
                                if (rxItem == null || item == null) continue;
                                if (!TextUtils.isEmpty(rxItem.getGroupId()) && !TextUtils.isEmpty(item.getGroupId())) {
                                    if (rxItem.resourceId.equals(item.resourceId) && rxItem.getGroupId().equals(item.getGroupId())) {
                                        isValid = true;
                                    }
                                }
                            }
                            if (!isValid) continue;
                            // When onlyCachedOnly is true only preload tasks pass; when false only
                            // non-preload tasks pass.
                            if (onlyCachedOnly && !rxItem.preload || !onlyCachedOnly && rxItem.preload) {
                                continue;
                            }

                            String urlToCache = rxItem.cacheUrl;
                            String originalUrl = rxItem.url;
                            // The source address is empty when the request has no sourceInfo,
                            // which makes isAvailable below pass without a cache lookup.
                            String url = (rxItem.sourceInfo != null) ? (rxItem.sourceInfo.address) : ("");
                            boolean isPromoted = mode == 94 || mode == 287;

                            // In modes 94 and 287 a cached task is taken at once when its request
                            // URL is blank or its progress meets the threshold; otherwise it falls
                            // through to the state checks below.
                            if (isPromoted) {
                                // 检查来源是否可用
                                if (!isAvailable(rxItem, url)) continue;
                                if (isCached(urlToCache, rxItem)) {
                                    if (task.deleted) {
                                        task.delete();
                                        continue;
                                    } else {
                                        if (StringChecker.isBlank(originalUrl)) {
                                            result.add(task);
                                            continue;
                                        } else {
                                            if (checkProgress(task, getPlayThreshold(rxItem))) {
                                                result.add(task);
                                                continue;
                                            }
                                        }
                                    }
                                }
                            }

                            boolean isPathEmpty = TextUtils.isEmpty(task.getSavePath());
                            int state = task.state;

                            // 处理状态为 5 的任务
                            if (state == 5) {
                                if (task.deleted) {
                                    task.delete();
                                    taskGroups.remove(taskGroup);
                                    i--;
                                    continue;
                                }

                                if (isPathEmpty) {
                                    // One unready state-5 task discards everything collected so
                                    // far, because the method returns null instead of the list.
                                    if (!isReady(urlToCache, rxItem)) return null;
                                    result.add(task);
                                } else {
                                    task.updateProgress(0, 0);
                                    if (mode == 95) {
                                        result.add(task);
                                    }
                                }

                                continue;
                            }

                            // 处理超时任务
                            long startTime = task.startTime;
                            // Example: default timeout and a start 4,000,000 ms ago gives
                            // 4,000,000 > 3,600,000, so a state-1 task counts as timed out.
                            boolean isTimeout = (currentTime - startTime) > timeoutSeconds * 1000;
                            Runnable run = task.downloadRunnable;
                            // A downloading task without a runnable is treated like a timed-out
                            // one; in modes other than 1 and 94 the loop goes on with the state
                            // read earlier, which still holds 1.
                            if (task.state == 1 && (isTimeout || run == null)) {
                                task.cancel();
                                task.reportError(2, "download timeout");
                                task.state = 4;
                                task.release();
                                taskGroups.remove(taskGroup);
                                i--;
                                if (mode == 1 || mode == 94) continue;
                            }

                            // 移除状态为 4 或 2 的任务
                            if (state == 4 || state == 2) {
                                taskGroups.remove(taskGroup);
                                task.release();
                                i--;
                                continue;
                            } else if (state != 1) {
                                if (mode != 94 && mode != 287) {
                                    continue;
                                }

                                if (checkProgress(task, getPlayThreshold(rxItem)) && isReady(urlToCache, rxItem)) {
                                    result.add(task);
                                }
                                continue;
                            } else {
                                if (task.deleted) continue;
                                if (checkProgress(task, getPlayThreshold(rxItem)) && isReady(urlToCache, rxItem)) {
                                    result.add(task);
                                    continue;
                                }
                            }

                            // 收集任务
                            if (mode == 94 || mode == 287) {
                                if (checkProgress(task, getPlayThreshold(rxItem)) && isReady(urlToCache, rxItem)) {
                                    result.add(task);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the scan, and the tasks collected before it are still
                    // returned.
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Like collectTasks but returns the first usable task; the parameter mode only decides whether
     * queryAllRequests is tried as a fallback, while this.mode drives every other branch.
     */
    public final DownloadTask findTask(int mode, boolean onlyCachedOnly) {
        if (taskGroups != null) {
            synchronized (taskGroups) {
                try {
                    List<DownloadRequest> rxData;
                    // Modes 94 and 287 query requests filtered by onlyCachedOnly; other modes use
                    // getRequests; a null result returns null before any task is examined.
                    if (this.mode == 94 || this.mode == 287) {
                        rxData = TaskRepository.getInstance().queryRequests(resourceUrl, 1, onlyCachedOnly);
                        if ((rxData == null || rxData.size() == 0) && (mode == 94 || mode == 287)) {
                            rxData = TaskRepository.getInstance().queryAllRequests(resourceUrl, 1, onlyCachedOnly);
                        }

                        if (rxData == null) return null;
                    } else {
                        rxData = TaskRepository.getInstance().getRequests(resourceUrl, 1);
                        if (rxData == null) return null;
                    }

                    long currentTime = System.currentTimeMillis();
                    for (int i = 0; i < taskGroups.size(); i++) {
                        Map<String, DownloadTask> taskGroup = taskGroups.get(i);
                        for (Map.Entry<String, DownloadTask> entry : taskGroup.entrySet()) {
                            DownloadTask task = entry.getValue();

                            if (task == null || task.request == null) continue;
                            DownloadRequest rxItem = task.request;
                            boolean isValid = false;
                            // Matching here is by resourceId alone, without the group id check
                            // that collectTasks applies.
                            for (DownloadItem item : rxData) {
                                if (rxItem.resourceId.equals(item.resourceId)) {
                                    isValid = true;
                                }
                            }
                            if (!isValid) continue;
                            if (onlyCachedOnly && !rxItem.preload || !onlyCachedOnly && rxItem.preload) {
                                continue;
                            }

                            String urlToCache = rxItem.cacheUrl;
                            String originalUrl = rxItem.url;
                            String url = (rxItem.sourceInfo != null) ? (rxItem.sourceInfo.address) : ("");
                            // Same promoted-mode shortcut as in collectTasks: a cached,
                            // non-deleted task is returned when its request URL is blank or its
                            // progress meets the threshold.
                            boolean isPromoted = this.mode == 94 || this.mode == 287;

                            if (isPromoted) {
                                // 检查来源是否可用
                                if (!isAvailable(rxItem, url)) continue;
                                if (isCached(urlToCache, rxItem)) {
                                    if (task.deleted) {
                                        task.delete();
                                        continue;
                                    } else {
                                        if (StringChecker.isBlank(originalUrl)) {
                                            return task;
                                        } else {
                                            if (checkProgress(task, getPlayThreshold(rxItem))) {
                                                return task;
                                            }
                                        }
                                    }
                                }
                            }

                            // True when either the save path or the file name is empty.
                            boolean usesPlaceHolder = TextUtils.isEmpty(task.getSavePath()) || TextUtils.isEmpty(task.getFileName());
                            int state = task.state;

                            // In mode 298 the first task whose progress meets the threshold is
                            // returned before any state or timeout check.
                            if (this.mode == 298 && checkProgress(task, getPlayThreshold(rxItem))) {
                                return task;
                            }

                            // 处理状态为 5 的任务
                            if (state == 5) {
                                if (task.deleted) {
                                    task.delete();
                                    taskGroups.remove(taskGroup);
                                    i--;
                                } else if (usesPlaceHolder) {
                                    // A placeholder task in state 5 ends the whole search: the
                                    // task when the cache is ready, otherwise null.
                                    return isReady(urlToCache, rxItem) ? task : null;
                                } else {
                                    task.updateProgress(0, 0);
                                    if (this.mode == 95) {
                                        return task;
                                    }
                                }
                                continue;
                            }

                            long startTime = task.startTime;

                            // 处理超时任务
                            boolean isTimeout = (currentTime - startTime) > timeoutSeconds * 1000;
                            Runnable run = task.downloadRunnable;
                            // Same timeout handling as in collectTasks; modes other than 1 and 94
                            // continue with the state read before the cancel.
                            if (task.state == 1 && (isTimeout || run == null)) {
                                task.cancel();
                                task.reportError(2, "download timeout");
                                task.state = 4;
                                task.release();
                                taskGroups.remove(taskGroup);
                                i--;
                                if (this.mode == 1 || this.mode == 94) continue;
                            }

                            // 收集任务
                            if (this.mode == 95) {
                                if (!task.deleted) {
                                    return task;
                                } else {
                                    task.delete();
                                    taskGroups.remove(taskGroup);
                                    i--;
                                }
                            } else if (state != 4 && state != 2) {
                                if (state != 1) {
                                    if (this.mode != 94 && this.mode != 287) {
                                        continue;
                                    }

                                    if (checkProgress(task, getPlayThreshold(rxItem)) && isReady(urlToCache, rxItem)) {
                                        return task;
                                    }
                                    continue;
                                } else {
                                    if (task.deleted) continue;
                                    if (checkProgress(task, getPlayThreshold(rxItem)) && isReady(urlToCache, rxItem)) {
                                        return task;
                                    }
                                }
                            } else {
                                // Tasks in state 4 or 2 are removed and released.
                                taskGroups.remove(taskGroup);
                                task.release();
                                i--;
                                continue;
                            }

                            // 收集任务
                            if (this.mode == 94 || this.mode == 287) {
                                if (checkProgress(task, getPlayThreshold(rxItem)) && isReady(urlToCache, rxItem)) {
                                    return task;
                                }
                            }
                        }
                    }
                    // Reached when no task qualified; an exception instead prints and falls to the
                    // null return below.
                    return null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Only requests of type 94 or 287 get a player; the static lock serialises this with
     * resolveDownloadPath and getLocalPath across all managers.
     */
    public static synchronized void prepareMedia(DownloadTask t) {
        DownloadRequest r = t != null ? t.request : null;
        if (r == null) {
            return;
        }

        if (r.type == 94 || r.type == 287) {
            PlayerHolder pm = new PlayerHolder();
            // 为该任务异步准备播放器
            String finalUrl = resolveDownloadPath(t, pm);
            // resolveDownloadPath may already have attached a downloader callback to pm, which is
            // why the duplicate case below removes it.
            String key = r.getGroupId() + finalUrl;
            // The key is the group id plus the resolved URL. A player that is already registered
            // under that key is not prepared a second time; the callback this call added is removed.
            if (PlayerRegistry.contains(key)) {
                if (pm.downloader != null) pm.downloader.removeCallback(pm.callback);
                return;
            }
            // The task records its media URL and player key before the player is created, so both
            // stay set even when setDataSource fails.
            t.mediaUrl = finalUrl;
            t.playerKey = key;
            try {
                MediaPlayer mp = new MediaPlayer();
                pm.player = mp;
                mp.setDataSource(finalUrl);
                mp.setOnPreparedListener(new PreparedListener(pm));
                // Preparation runs asynchronously. The holder is registered right away, before the
                // player is prepared. If setDataSource fails, nothing is registered and the player is
                // released.
                pm.player.prepareAsync();
                PlayerRegistry.players.put(key, pm);
            } catch (IOException e) {
                // The player is released but the downloader callback attached for a partial file
                // stays registered.
                pm.player.release();
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the playback address: for a local path ending in PART_SUFFIX it asks a downloader
     * for a play URL and attaches a callback that marks the task complete at 100 percent;
     * otherwise it returns getLocalPath again; any failure leaves an empty string.
     */
    public static synchronized String resolveDownloadPath(DownloadTask t, PlayerHolder pm) {
        String path = "";
        String url = getLocalPath(t);

        // 临时下载文件需经下载器获取播放地址
        if (url.endsWith(DownloadTask.PART_SUFFIX)) {
            try {
                Downloader d = DownloaderFactory.getInstance().create(AppEnvironment.getInstance().context, url);
                // The play URL is requested for the task's original request URL, while the
                // downloader itself is created from the partial path.
                path = d.getPlayUrl(t.request.url);
                DownloadCallback callback = new DownloadCallback() {
                    @Override
                    public final void onError(Throwable error) {
                        t.onError(error.getMessage());
                    }

                    @Override
                    public final void onProgress(File file, String target, int percent) {
                        // Only the 100 percent report acts; the second argument to onFileReady is
                        // true when the request has no checksum.
                        if (percent == 100) {
                            try {
                                String path = FileHelper.getPath(file);
                                t.onFileReady(path, TextUtils.isEmpty(t.request.checksum));
                                t.setCompleted(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                d.addCallback(callback, t.request.url);
                // Stored on the holder so prepareMedia can detach the callback when a player for
                // the same key already exists.
                pm.downloader = d;
                pm.callback = callback;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            path = getLocalPath(t);
        }
        return path;
    }

    /**
     * Checks whether a task has downloaded at least quality percent of its total and, when it has,
     * starts player preparation as a side effect; a task with an empty download URL always passes.
     */
    public static boolean checkProgress(DownloadTask t, int quality) {
        long length = t.downloadedLength;
        long totalLength = t.totalLength;

        if (TextUtils.isEmpty(t.downloadUrl)) {
            return true;
        }

        // A threshold of 0 passes only when the request has a non-empty URL; otherwise the method
        // returns false without comparing lengths.
        if (quality == 0) {
            boolean hasOriginalUrl = (t.request != null && !TextUtils.isEmpty(t.request.url));
            if (hasOriginalUrl) return true;
        } else if (totalLength > 0 && length * 100 >= totalLength * quality) {
            // 判断是否满足提交播放的条件
            if (quality == 100) {
                // At 100 percent the task must also be in state 5; a full-length task in any other
                // state is released and reported as not ready.
                if (t.state == 5) {
                    prepareMedia(t);
                    return true;
                } else {
                    t.release();
                    return false;
                }
            } else {
                prepareMedia(t);
                return true;
            }
        }

        return false;
    }

    /**
     * A blank cache URL counts as ready; otherwise readiness is isCached, and any Throwable counts
     * as not ready.
     */
    public final boolean isReady(String urlToCache, DownloadRequest item) {
        try {
            if (StringChecker.isBlank(urlToCache)) {
                return true;
            }
            if (isCached(urlToCache, item)) {
                return true;
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    public final boolean isAvailable(DownloadRequest item, String url) {
        // Only a non-empty source address with cacheMode 0 is checked; it fails when the cache
        // index returns null for it.
        if (!TextUtils.isEmpty(url) && item.cacheMode == 0) {
            if (CacheIndex.getInstance().getCachedPath(url) == null) return false;
        }
        return true;
    }

    /**
     * Returns the task stored under the exact key built in enqueueTasks from the first group that
     * holds it, or null.
     */
    public final DownloadTask getTask(String cacheKey) {
        if (taskGroups != null) {
            synchronized (taskGroups) {
                try {
                    for (Map<String, DownloadTask> processTaskGroup : taskGroups) {
                        if (processTaskGroup == null) continue;
                        if (processTaskGroup.containsKey(cacheKey)) {
                            return processTaskGroup.get(cacheKey);
                        }
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Prunes expired tasks, then for each non-deleted task installs a forwarding listener and
     * either reports it complete when its threshold is met or, subject to the state, network and
     * needsRefresh rules, starts it.
     */
    public final void refreshTasks() {
        removeExpiredTasks();

        if (taskGroups != null) {
            synchronized (taskGroups) {
                boolean hasDownloading = false;
                try {
                    for (Map<String, DownloadTask> processTaskGroup : taskGroups) {
                        if (processTaskGroup == null) continue;
                        for (Map.Entry<String, DownloadTask> entry : processTaskGroup.entrySet()) {
                            DownloadTask task = entry.getValue();
                            // Finding one task in state 1 is enough; only when none is downloading
                            // is needsRefresh forced on.
                            if (task.state == 1) {
                                hasDownloading = true;
                                break;
                            }
                        }

                        if (hasDownloading) break;
                    }
                } catch (Throwable ignored) {
                }
                if (!hasDownloading) needsRefresh = true;
                for (Map<String, DownloadTask> taskGroup : taskGroups) {
                    if (taskGroup == null) continue;

                    for (Map.Entry<String, DownloadTask> entry : taskGroup.entrySet()) {
                        DownloadTask task = entry.getValue();
                        if (task == null) continue;
                        // 已设置为删除的跳过
                        if (task.deleted) continue;
                        // Mode 95 raises the flag at every task, so clearing it before a start
                        // never blocks later tasks in that mode.
                        if (mode == 95) {
                            needsRefresh = true;
                        }

                        // 任务状态
                        int state = task.state;
                        // 请求
                        DownloadRequest request = task.request;

                        if (request != null && state == 0) {
                            // For a task in state 0 the progress tracker's state for its URL and
                            // directory is used instead; only the local copy changes, not
                            // task.state.
                            state = ProgressTracker.getInstance().getState(request.url, task.downloadDir);
                        }

                        // A new listener replaces the task's previous one on every refresh; it
                        // forwards to the main listener and to the group listener looked up by the
                        // request's group id.
                        task.downloadListener = new DownloadListener() {
                            @Override
                            public final void onComplete(String url) {
                                if (listener != null) {
                                    listener.onComplete(url);
                                }

                                if (listenersByKey != null && listenersByKey.size() > 0 && request != null) {
                                    DownloadListener groupListener = listenersByKey.get(request.getGroupId());
                                    if (groupListener != null) {
                                        groupListener.onComplete(url);
                                    }
                                }
                            }

                            @Override
                            public final void onFileSaved(String cacheKey, String filePath) {
                                if (listener != null) {
                                    listener.onFileSaved(cacheKey, filePath);
                                }

                                if (listenersByKey != null && listenersByKey.size() > 0 && request != null) {
                                    DownloadListener groupListener = listenersByKey.get(request.getGroupId());
                                    if (groupListener != null) {
                                        groupListener.onFileSaved(cacheKey, filePath);
                                    }
                                }
                            }
                        };

                        // Uses the request's own threshold, or the settings threshold when none is
                        // set, to decide whether the task counts as done.
                        boolean flag = checkProgress(task, getPlayThreshold(request));
                        if (flag) {
                            // The main listener hears about an already-done task only in modes 297
                            // and 298, while a group listener is told in every mode.
                            if (this.listener != null && (this.mode == 297 || this.mode == 298)) {
                                this.listener.onComplete(request.url);
                            }

                            if (listenersByKey != null && listenersByKey.size() > 0) {
                                DownloadListener groupListener = listenersByKey.get(request.getGroupId());
                                if (groupListener != null) {
                                    groupListener.onComplete(request.url);
                                }
                            }
                            continue;
                        } else {
                            // Tasks downloading, finished or failed (states 1, 5, 4) are left
                            // alone.
                            if (state == 1 || state == 5 || state == 4) continue;

                            // When the network is not ethernet and maxRetries equals 2, the whole
                            // refresh ends, so later tasks are not visited.
                            if (NetworkState.getType(appContext) != ConnectivityManager.TYPE_ETHERNET && maxRetries == 2) return;
                            // A task in state 2 is always eligible; any other state waits until
                            // needsRefresh is set.
                            if (state != 2 && !needsRefresh) continue;
                            task.stateListener = stateListener;

                            int taskCheckLimit = getPlayThreshold(request);

                            // Mode 1 ignores the request's own threshold and uses defaultSettings,
                            // falling back to 100 when it cannot be read.
                            if (mode == 1) {
                                int q = 100;
                                if (defaultSettings == null) {
                                    defaultSettings = ResourceSettings.createDefault(resourceUrl);
                                }

                                try {
                                    if (defaultSettings != null) {
                                        q = defaultSettings.playThreshold;
                                    }
                                } catch (Exception ignored) {
                                }

                                taskCheckLimit = q;
                            }

                            task.progressThreshold = taskCheckLimit;

                            // The download policy comes from globalSettings in modes 94, 287 and
                            // 95 (287 querying with true), from cachedSettings in mode 298 and
                            // from defaultSettings in mode 42; other modes leave it unchanged.
                            if (mode == 94 || mode == 287 || mode == 95) {
                                if (globalSettings == null) {
                                    globalSettings = SettingsProvider.getInstance().querySettings(AppEnvironment.getInstance().getAppKey(), resourceUrl, mode == 287);
                                }

                                if (globalSettings != null) {
                                    task.downloadPolicy = globalSettings.downloadPolicy;
                                }
                            } else {
                                if (mode == 298) {
                                    if (cachedSettings == null) {
                                        cachedSettings = SettingsStore.getInstance().querySettings(AppEnvironment.getInstance().getAppKey(), resourceUrl);
                                    }

                                    if (cachedSettings != null) {
                                        task.downloadPolicy = cachedSettings.downloadPolicy;
                                    }
                                }

                                if (mode == 42) {
                                    if (defaultSettings == null) {
                                        defaultSettings = SettingsStore.getInstance().querySettings(AppEnvironment.getInstance().getAppKey(), resourceUrl);
                                    }

                                    if (defaultSettings != null) {
                                        task.downloadPolicy = defaultSettings.downloadPolicy;
                                    }
                                }
                            }

                            // 进度已满足阈值时跳过
                            flag = checkProgress(task, taskCheckLimit);
                            if (flag) {
                                continue;
                            }

                            // 重置刷新标志
                            if (mode == 1 || mode == 95 || mode == 298) {
                                needsRefresh = false;
                            }

                            task.start();
                        }
                    }
                }
            }
        }
    }

    public final int getPlayThreshold(DownloadRequest item) {
        // A request without a threshold tag, or with playThreshold -1, uses getTaskLimit; example:
        // tag set and playThreshold 30 gives 30, while a null request goes to getTaskLimit and
        // gets 100.
        return (item == null || TextUtils.isEmpty(item.thresholdTag)) ? (getTaskLimit(item)) : (item.playThreshold == -1 ? getTaskLimit(item) : item.playThreshold);
    }
}
