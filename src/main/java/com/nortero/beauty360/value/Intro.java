package com.nortero.beauty360.value;

import java.io.Serializable;

/**
 * Holds an id and two URLs for one media entry as public fields. The detail and mentor beans use
 * it for their video, image and album lists.
 */
public class Intro implements Serializable {
    private static final long serialVersionUID = -7791461630990470709L;
    public String id;// 视频id
    public String fileUrl;// 文件地址（视频封面图片地址，图片网址）
    public String toUrl;// 链接地址 文件地址（视频地址，图片网址）
}
