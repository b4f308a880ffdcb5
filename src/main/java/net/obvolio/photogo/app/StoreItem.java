/*
 * Plain data holder for one store entry: title, preview image URL, file name, file URL, price and
 * a downloaded flag. The strings start empty and the flag starts false, so a fresh item's getters
 * return "" rather than null until a setter runs.
 */
package net.obvolio.photogo.app;

public class StoreItem {

    private String title = "";
    private String imageUrl = "";
    private String fileName = "";
    private String fileUrl = "";
    private String price = "";
    private boolean isDownloaded = false;

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
