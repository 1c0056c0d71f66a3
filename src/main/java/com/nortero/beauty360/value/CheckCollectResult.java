/*
 * Response that adds one string field, ff_id, to the base code and message.
 */
package com.nortero.beauty360.value;

public class CheckCollectResult extends BaseResult {
    public String ff_id;
}
