/*
 * Wrapper whose comment field holds a list of UserTestType entries.
 */
package com.nortero.beauty360.value;

import java.util.List;

public class UserTestTypeData {
    public List<UserTestType> comment;
}
