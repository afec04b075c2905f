package com.zalrino.app.user.main.gallery.images;

/**
 * One gallery entry: a display name and the image or video URL.
 */
public class Gallery {
    /**
     * Both fields start as empty strings rather than null; a setter can still store null.
     */
    private String name = "";
    private String url = "";

    public Gallery() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
