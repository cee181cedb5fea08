package app.media.download;

/**
 * A request to download (and later play) one resource.
 */
public class DownloadRequest extends DownloadItem {
    /** Where the resource comes from; in cache mode 0 its address must already be cached. */
    public static class SourceInfo {
        public String address;
    }

    public String groupId;
    /**
     * DownloadTask names the saved file after this URL, so a different URL means a different file.
     */
    public String url;
    public String variant;
    /** 2 when the resource is already downloaded. */
    public int downloadState;
    public boolean skipCache;
    public int cacheMode;
    public boolean preload;
    public String cacheUrl;
    public SourceInfo sourceInfo;
    /** 94 and 287 prepare a player once the threshold is met; 298 and 42 pick their settings. */
    public int type;
    /** When set, playThreshold (unless -1) replaces the settings' threshold. */
    public String thresholdTag;
    public int playThreshold = -1;
    /** The MD5 of the file in hex; empty when there is none to check. */
    public String checksum;

    public String getGroupId() {
        return groupId;
    }
}
