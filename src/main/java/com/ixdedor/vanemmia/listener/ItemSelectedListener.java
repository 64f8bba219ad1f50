/*
 * Callback that receives the position of a selected list item.
 */
package com.ixdedor.vanemmia.listener;

public interface ItemSelectedListener {

    void onItemSelected(int position);
}
