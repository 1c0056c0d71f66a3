/*
 * Serializable video entry with a title, a cover picture URL and a video URL; only the title has a
 * setter.
 */
package com.nortero.beauty360.value;

import java.io.Serializable;

public class VideoItem implements Serializable {
    private String title;
    private String pic_url;
    private String video_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getVideo_url() {
        return video_url;
    }
}
