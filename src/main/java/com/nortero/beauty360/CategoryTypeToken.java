package com.nortero.beauty360;

import com.google.gson.reflect.TypeToken;
import com.nortero.beauty360.value.CategoryParent;

import java.util.ArrayList;

public class CategoryTypeToken extends TypeToken<ArrayList<CategoryParent>> {

    public final MaterialListParseTask parseTask;

    public CategoryTypeToken(final MaterialListParseTask parseTask) {
        super();
        this.parseTask = parseTask;
    }
}
