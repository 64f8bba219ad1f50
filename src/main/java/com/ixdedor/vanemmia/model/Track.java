/*
 * Mutable bean describing one track, with a getter and setter for each private field and a
 * toString that returns the title. ResponseParser fills it from server JSON. It sets favorite to
 * true and puts a download flag into playbackCount.
 */
package com.ixdedor.vanemmia.model;

public class Track {
    private String fileUrl;
    private String thumbUrl;
    private String title;
    private String artist;
    /**
     * Selection state for the list UI. It starts false and changes only through setSelected.
     */
    private boolean selected = false;
    private boolean downloadable;
    /**
     * Public as well as exposed through isFavorite and setFavorite, so it can be changed without
     * the setter. Both ResponseParser methods set it to true.
     */
    public boolean favorite;
    private int viewCount;
    private int likeCount;
    /**
     * ResponseParser stores a flag here: the top-level "is_download" value for online results, or
     * 1 or 0 from a track's "downloadable" for collection results.
     */
    private int playbackCount;
    private int trackNumber;
    private int sortOrder;

    private String filePath;
    private String fileName;

    /**
     * This is a long, unlike DownloadInfo.sizeBytes, so sizes above Integer.MAX_VALUE bytes fit.
     */
    private long fileSize;
    private long lastModified;

    /**
     * Fields start at Java defaults: null strings, false flags and zero numbers.
     */
    public Track() {}

    @Override
    public String toString() {
        // Returns null if setTitle was never called.
        return this.title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getPlaybackCount() {
        return playbackCount;
    }

    public void setPlaybackCount(int playbackCount) {
        this.playbackCount = playbackCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public void setFavorite(boolean fav) {
        this.favorite = fav;
    }
}
