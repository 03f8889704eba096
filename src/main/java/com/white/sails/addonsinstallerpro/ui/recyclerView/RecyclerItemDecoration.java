/*
 * Draws the theme's list divider under each visible row, from 116 dp on the left to the right
 * padding. The divider drawable is read once from android:listDivider in the constructor.
 */
package com.white.sails.addonsinstallerpro.ui.recyclerView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
    private Context mContext;
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;

    public RecyclerItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        this.mContext = context;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The left inset is fixed in dp; at density 2 it is 232 px.
        int left = convertDpToPixels(116, mContext);
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider sits just below the child's bottom margin and is as tall as its
            // intrinsic height. onDraw paints beneath the items.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }


    /**
     * applyDimension multiplies dp by the display density, and the cast truncates the result: 116
     * dp at density 1.5 gives 174 px.
     */
    private static int convertDpToPixels(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
