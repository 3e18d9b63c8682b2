package com.bralatec.pidio.models;

/**
 * Plain holder for one video of the media store: its folder, file path, formatted duration and
 * date taken in milliseconds.
 */
public class VideosModel {
    private String folderName;
    private String filePath;
    private String duration;
    private long dateTaken;

    public String getFolderName() {
        return folderName;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public String getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
