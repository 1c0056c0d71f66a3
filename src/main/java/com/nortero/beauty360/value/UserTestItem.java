package com.nortero.beauty360.value;

import java.io.Serializable;

/**
 * Holds one user entry: ids, star and user info, item logo and name, a like flag and a like count.
 * Unset booleans read false and unset counts read 0.
 */
public class UserTestItem implements Serializable {
    public String ce_id;
    public String ce_star;
    public String user_nickname;
    public String user_image;
    public String cs_logo;
    public String cs_name;
    public boolean is_liked;
    public int like_count;
    public String cs_id;
    public String cs_title;
}
