/*
 * Declares a single callback that receives the integer index of a selected item.
 */
package com.nortero.beauty360.view;

public interface ItemSelectListener {
    public void onItemSelected(int index);
}
