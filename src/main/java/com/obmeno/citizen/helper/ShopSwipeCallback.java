/*
 * Acts as a left-swipe-only ItemTouchHelper callback. During a left swipe, each onChildDraw asks
 * the subclass for the row's actions, paints them as blocks 80 dp wide starting at the right edge,
 * and limits how far the row slides. The actions and their on-screen bounds from the latest draw
 * are shared state. The RecyclerView touch listener hit-tests taps against them, using
 * openPosition as recorded by onSwiped. closeOpenRow has the adapter redraw that row and then
 * clears the position.
 */
package com.obmeno.citizen.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Swiping a row to the left uncovers the action buttons that addActions supplies for it. The row
 * stays open; tapping a button calls its listener with the row's position, and any tap closes the
 * row again.
 */
public abstract class ShopSwipeCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Receives the adapter position of the open row as it was when the tap arrived.
     */
    public interface ActionListener {
        void onActionSelected(int position);
    }

    public static class ActionItem {
        private final String text;
        private final int imageResId;
        private final int color;
        private final ActionListener listener;
        /**
         * Screen rectangle set on every swipe draw; it stays null until the item has been drawn
         * once, and the touch listener skips items whose bounds are null.
         */
        private RectF bounds;

        public ActionItem(String text, int imageResId, int color, ActionListener listener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.listener = listener;
        }
    }

    private final Context context;
    private final RecyclerView recyclerView;
    private final int actionWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Replaced, not cleared, on every left-swipe draw, so it holds the actions of the row that was
     * drawn last.
     */
    private List<ActionItem> actions = new ArrayList<>();
    /**
     * -1 means no row is open, and in that state the touch listener ignores every event.
     */
    private int openPosition = -1;

    public ShopSwipeCallback(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);
        this.context = context;
        this.recyclerView = recyclerView;
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2.0 this gives 160 px per button.
        actionWidth = (int) (80 * density);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // This replaces any touch listener already set on the RecyclerView.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift is handled, and only while a row is open, so other gestures
                // pass through untouched.
                if (openPosition < 0 || event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Copied first because closeOpenRow resets openPosition to -1.
                int position = openPosition;
                for (ActionItem action : actions) {
                    if (action.bounds != null && action.bounds.contains(event.getX(), event.getY())) {
                        action.listener.onActionSelected(position);
                        break;
                    }
                }
                closeOpenRow();
                // Returning false leaves the event to the RecyclerView's own handling.
                return false;
            }
        });
    }

    /** Adds the buttons shown behind the given row, right to left. */
    public abstract void addActions(RecyclerView.ViewHolder viewHolder, List<ActionItem> extraActions);

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Dragging is off (the drag flags are 0 in the constructor), so every move is refused.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Opening a different row first redraws the row that was open before.
        if (openPosition != position) {
            closeOpenRow();
        }
        openPosition = position;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // The threshold is half the total button width as a fraction of the row width. With 2
        // actions of 160 px on a 1080 px row, 0.5*160*2/1080 ≈ 0.148, so a release after about 15%
        // counts as a swipe. Math.max keeps a non-zero threshold before any actions have been
        // collected.
        return 0.5f * actionWidth * Math.max(1, actions.size()) / viewHolder.itemView.getWidth();
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View row = viewHolder.itemView;
        float translation = dX;
        // Buttons are painted only for leftward swipes; other states and rightward offsets pass
        // through with dX unchanged.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<ActionItem> rowActions = new ArrayList<>();
            addActions(viewHolder, rowActions);
            actions = rowActions;
            // Clamps the slide to the total button width. With 2 actions of 160 px, the row stops
            // at -320 px even when dX is -900.
            translation = Math.max(dX, -actionWidth * rowActions.size());
            float right = row.getRight();
            for (ActionItem action : rowActions) {
                // The first action added takes the rightmost slot and each later one sits one
                // width further left; these bounds are the ones the touch listener hit-tests.
                action.bounds = new RectF(right - actionWidth, row.getTop(), right, row.getBottom());
                drawAction(c, action);
                right -= actionWidth;
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translation, dY, actionState, isCurrentlyActive);
    }

    private void drawAction(Canvas c, ActionItem action) {
        paint.setColor(action.color);
        c.drawRect(action.bounds, paint);
        Drawable icon = ContextCompat.getDrawable(context, action.imageResId);
        // The icon is a square one third of the button width, centred horizontally, with its
        // bottom edge on the vertical centre. The label's baseline sits 1.5 text sizes below the
        // centre.
        int size = actionWidth / 3;
        int left = (int) action.bounds.centerX() - size / 2;
        int top = (int) action.bounds.centerY() - size;
        if (icon != null) {
            icon.setBounds(left, top, left + size, top + size);
            icon.draw(c);
        }
        paint.setColor(Color.WHITE);
        c.drawText(action.text, action.bounds.centerX(), action.bounds.centerY() + paint.getTextSize() * 1.5f, paint);
    }

    private void closeOpenRow() {
        // notifyItemChanged makes the adapter rebind the row, so it is drawn again without the
        // slide.
        if (openPosition >= 0 && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemChanged(openPosition);
        }
        openPosition = -1;
    }
}
