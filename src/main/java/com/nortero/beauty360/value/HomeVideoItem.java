package com.nortero.beauty360.value;

import java.io.Serializable;

/**
 * Holds one video entry as five public String fields that callers read and write directly.
 */
public class HomeVideoItem implements Serializable {
    public String id;
    public String title;
    public String link;
    public String time;
    public String img;
}
