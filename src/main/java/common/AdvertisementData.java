package common;

/**
 * One advertisement of the main page: its image, its link and the image size.
 */
public class AdvertisementData {
    public String imageUrl;
    public String linkUrl;
    public int width;
    public int height;
    /** "gif" or "image". */
    public String type;

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
