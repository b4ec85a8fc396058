/*
 * Lets a RecyclerView's items be reordered by dragging after a long press, in any of four
 * directions. ItemTouchHelper calls onMove each time the dragged item passes over another one, and
 * onMove hands the two adapter positions to the adapter's onItemMove. Swiping stays off because
 * isItemViewSwipeEnabled returns false, and onSwiped does nothing.
 */
package com.telvolin.visualscheduleandstorymaker.Helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;

import com.telvolin.visualscheduleandstorymaker.Activity.ScheduleActivity;
import com.telvolin.visualscheduleandstorymaker.DataBase.Database;
import com.telvolin.visualscheduleandstorymaker.Model.StepsModel;

import java.util.List;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private List<StepsModel> stepsModelList;
    private final ItemTouchHelperAdapter mAdapter;
    private Database database;
    private ScheduleActivity context;

    public SimpleItemTouchHelperCallback(ScheduleActivity context, ItemTouchHelperAdapter adapter, List<StepsModel> stepsModelList) {
        mAdapter = adapter;
        this.stepsModelList = stepsModelList;
        database = new Database(context);
        this.context = context;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // A long press on any item starts a drag without extra setup by the caller.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // All four directions are allowed, so an item can be dragged sideways as well as up and
        // down.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags are returned, but isItemViewSwipeEnabled returns false, so ItemTouchHelper
        // never starts a swipe on its own.
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);

    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Notify the adapter of the move

        try {
            // Example: dragging the item at position 2 over the one at 3 logs "2 - 3" and calls
            // onItemMove(2, 3).
            int location_viewHolder = source.getAdapterPosition();
            int location_target = target.getAdapterPosition();


            Log.v("LOCATION", location_viewHolder + " - " + location_target);

            // Any exception from reading positions or from the adapter is dropped and true is
            // still returned, so ItemTouchHelper treats the move as done and calls onMoved.
            mAdapter.onItemMove(location_viewHolder, location_target);
        } catch (Exception exp) {

        }

        return true;

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder,
                         int swipeDir) {
    }

}
