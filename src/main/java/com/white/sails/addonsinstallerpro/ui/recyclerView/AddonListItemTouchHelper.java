/*
 * Turns a left swipe on a row of the addon list into a removal request to the adapter. While the
 * row slides, it paints a red strip with a delete icon into the space the row uncovers. Dragging
 * rows to reorder them is turned off.
 */
package com.white.sails.addonsinstallerpro.ui.recyclerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.white.sails.addonsinstallerpro.R;

public class AddonListItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    private RecyclerAdapterFullList mAdapter;
    private final ColorDrawable background;
    private Drawable icon;

    public AddonListItemTouchHelper(RecyclerAdapterFullList adapter, Context context) {
        // A drag flag of 0 disables moves, so onMove is never used. Only LEFT swipes reach
        // onSwiped.
        super(0, ItemTouchHelper.LEFT);
        this.mAdapter = adapter;
        icon = ContextCompat.getDrawable(context, R.drawable.delete_item);
        background = new ColorDrawable(ContextCompat.getColor(context, R.color.mtrl_color_red));
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter decides whether the row really goes: if it does not, the adapter redraws the
        // row back in place.
        mAdapter.removeItem(viewHolder.getAdapterPosition());

    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        // The strip starts 20 px left of the uncovered gap, so it reaches under the row's own
        // edge.
        int backgroundCornerOffset = 20;

        // The same margin is used vertically and from the right edge. For example, a 100 px row
        // with a 48 px icon gives a 26 px margin.
        int iconMargin = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + icon.getIntrinsicHeight();

        // dX is negative only while swiping left. In every other case the bounds collapse to zero,
        // so nothing from an earlier frame stays painted.
        if (dX < 0) {
            // For example, right = 1080 and dX = -300 give a strip from 760 to 1080.
            background.setBounds(itemView.getRight() + (int) dX - backgroundCornerOffset,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());

            int iconLeft = itemView.getRight() - iconMargin - icon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            icon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
        } else {
            background.setBounds(0, 0, 0, 0);
            icon.setBounds(0, 0, 0, 0);
        }
        background.draw(c);
        icon.draw(c);
    }

}
