package app.media.download;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The requests known for each resource URL, in the order they were added; findTask matches its
 * tasks against them.
 */
public final class TaskRepository {
    private static final TaskRepository INSTANCE = new TaskRepository();
    private final Map<String, List<DownloadRequest>> requestsByUrl = new ConcurrentHashMap<>();

    public static TaskRepository getInstance() {
        return INSTANCE;
    }

    public void addRequest(String resourceUrl, DownloadRequest request) {
        // Copy-on-write lists let queries iterate while requests are added. A request added twice
        // appears twice.
        requestsByUrl.computeIfAbsent(resourceUrl, key -> new CopyOnWriteArrayList<>()).add(request);
    }

    /** At most limit requests for the URL. */
    public List<DownloadRequest> getRequests(String resourceUrl, int limit) {
        // An unknown URL gives an empty list.
        return query(requestsByUrl.getOrDefault(resourceUrl, List.of()), limit, null);
    }

    /** At most limit requests for the URL whose preload flag equals preload. */
    public List<DownloadRequest> queryRequests(String resourceUrl, int limit, boolean preload) {
        return query(requestsByUrl.getOrDefault(resourceUrl, List.of()), limit, preload);
    }

    /** The same, over the requests of every URL. */
    public List<DownloadRequest> queryAllRequests(String resourceUrl, int limit, boolean preload) {
        List<DownloadRequest> all = new ArrayList<>();
        // Order across URLs follows the map and is unspecified. Within one URL the order of adding
        // holds.
        for (List<DownloadRequest> requests : requestsByUrl.values()) {
            all.addAll(requests);
        }
        return query(all, limit, preload);
    }

    private static List<DownloadRequest> query(List<DownloadRequest> requests, int limit, Boolean preload) {
        List<DownloadRequest> result = new ArrayList<>();
        for (DownloadRequest request : requests) {
            // Checked before adding, so limit 0 returns nothing and a negative limit never matches
            // and returns every match.
            if (result.size() == limit) break;
            // null preload means no filter; otherwise the Boolean is unboxed and compared.
            if (preload == null || request.preload == preload) result.add(request);
        }
        return result;
    }
}
