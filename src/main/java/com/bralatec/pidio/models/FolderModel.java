/*
 * Plain holder pairing a folder name with a file count; the count starts at 0 until setTotalFiles
 * is called.
 */
package com.bralatec.pidio.models;

public class FolderModel {
    private String folderName;
    private int totalFiles=0;

    public String getFolderName() {
        return folderName;
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setTotalFiles(int totalFiles) {
        this.totalFiles = totalFiles;
    }
}
