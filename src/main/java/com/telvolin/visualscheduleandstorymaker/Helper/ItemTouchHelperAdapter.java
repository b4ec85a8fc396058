/*
 * Callbacks telling a list that the item at a position was dismissed or moved to another position.
 */
package com.telvolin.visualscheduleandstorymaker.Helper;

public interface ItemTouchHelperAdapter {
    void onItemDismiss(int position);
    void onItemMove(int fromPosition, int toPosition);
}
