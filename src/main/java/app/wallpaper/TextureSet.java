/*
 * A mutable holder for one layer texture set, filled through setters and read by WallpaperScreen
 * to load the layers from LWPData/ plus the folder.
 */
package app.wallpaper;

/**
 * Contains details about a texture set.
 */
public class TextureSet {
    /**
     * Number of layers loaded; reloadTextures reads that many entries from fileNames, so fileNames
     * needs at least this many.
     */
    private int count;
    private String[] fileNames;
    private String folder;
    private int delay;

    public String getFolder() {
        return folder;
    }

    public String[] getFileNames() {
        return fileNames;
    }

    public int getCount() {
        return count;
    }

    public int getDelay() {
        return delay;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setFileNames(String[] fileNames) {
        this.fileNames = fileNames;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setPadding(int padding) {
    }
}
