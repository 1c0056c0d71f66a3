package com.nortero.beauty360.value;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a list of UserTestItem entries, which stays null until assigned.
 */
public class UserTestData implements Serializable {

    public List<UserTestItem> comments;
}
