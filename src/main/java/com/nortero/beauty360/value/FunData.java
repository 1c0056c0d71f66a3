/*
 * Public-field record of a product's detail data: name, safety score, ingredient count,
 * composition link, approval number and date, ids, factory name and address, and lists of efficacy
 * reports, function items and safety items.
 */
package com.nortero.beauty360.value;

import androidx.annotation.NonNull;

import java.util.List;

public class FunData {
    public String name;
    public String safety_score;
    public int ingredients_count;
    public String composition_url;
    public String approval_no;
    public String approval_date;
    public String consumable_id;
    public String id;
    public String factory_name;
    public String factory_address;
    public List<String> function_has_efficacy_report;
    public List<FunItem> function_list;
    public List<SafeItem> safety_list;

    /**
     * String conversion shows only the product name.
     */
    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
