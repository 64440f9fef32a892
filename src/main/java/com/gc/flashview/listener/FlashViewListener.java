/*
 * Callback that receives the int position of a reported click.
 */
package com.gc.flashview.listener;

public interface FlashViewListener {
    void onClick(int position);
}
