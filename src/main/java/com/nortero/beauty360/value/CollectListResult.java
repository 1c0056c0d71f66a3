/*
 * Response carrying a list of CollectResult entries alongside the base code and message.
 */
package com.nortero.beauty360.value;

import java.util.List;

public class CollectListResult extends BaseResult {
    public List<CollectResult> list;
}
