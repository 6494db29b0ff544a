package com.velsatro.vmobile.util.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose items can be rearranged while it is in edit mode: the touched item lifts as a
 * floating copy that follows the finger, and whenever the finger crosses another item the adapter
 * (a BaseDynamicGridAdapter) moves the dragged item there and the listener hears of the move.
 * Outside edit mode it behaves as a plain GridView.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    /**
     * Alpha of the floating copy, so the cells below show through it.
     */
    private static final int HOVER_ALPHA = 200;

    private OnDragListener onDragListener;
    private boolean editMode;
    private int dragPosition = INVALID_POSITION;
    private BitmapDrawable hoverCell;
    private Rect hoverStartBounds;
    private int downX;
    private int downY;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof BaseDynamicGridAdapter) {
            setNumColumns(((BaseDynamicGridAdapter) adapter).getColumnCount());
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Enters edit mode and starts dragging the item at position, which is usually the one just
     * long-pressed and still under the finger. INVALID_POSITION only enters edit mode.
     */
    public void startEditMode(int position) {
        editMode = true;
        if (position != INVALID_POSITION) {
            startDrag(position);
        }
    }

    public void stopEditMode() {
        editMode = false;
        endDrag();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                if (editMode) {
                    int position = pointToPosition(downX, downY);
                    if (position != INVALID_POSITION) {
                        startDrag(position);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition != INVALID_POSITION) {
                    moveHover((int) event.getX(), (int) event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != INVALID_POSITION) {
                    endDrag();
                    // The grid saw the press that began the drag; a cancel ends it there without a
                    // click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void startDrag(int position) {
        View view = getChildAt(position - getFirstVisiblePosition());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        hoverCell = new BitmapDrawable(getResources(), bitmap);
        hoverCell.setAlpha(HOVER_ALPHA);
        hoverStartBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        hoverCell.setBounds(hoverStartBounds);
        dragPosition = position;
        view.setVisibility(INVISIBLE);
        // Keeps a pull-to-refresh or scrolling parent from taking the drag gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (onDragListener != null) {
            onDragListener.onDragStarted(position);
        }
        invalidate();
    }

    /**
     * The hidden dragged cell is not hit by pointToPosition, so the item moves only when the
     * finger is over another visible cell.
     */
    private void moveHover(int x, int y) {
        Rect bounds = new Rect(hoverStartBounds);
        bounds.offset(x - downX, y - downY);
        hoverCell.setBounds(bounds);

        int target = pointToPosition(x, y);
        if (target != INVALID_POSITION && target != dragPosition) {
            int from = dragPosition;
            dragPosition = target;
            ((BaseDynamicGridAdapter) getAdapter()).reorderItems(from, target);
            if (onDragListener != null) {
                onDragListener.onDragPositionsChanged(from, target);
            }
        }
        invalidate();
    }

    private void endDrag() {
        dragPosition = INVALID_POSITION;
        hoverCell = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        invalidate();
    }

    /**
     * After the adapter reorders, the dragged item's cell is rebuilt at its new place; it stays
     * hidden under the floating copy.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (dragPosition != INVALID_POSITION) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(getFirstVisiblePosition() + i == dragPosition ? INVISIBLE : VISIBLE);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }
}
