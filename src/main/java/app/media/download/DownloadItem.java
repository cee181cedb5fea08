package app.media.download;

/**
 * An item known by its resource id.
 */
public class DownloadItem {
    /**
     * The saved file's name comes from the request's URL, not from this id.
     */
    public String resourceId;
}
