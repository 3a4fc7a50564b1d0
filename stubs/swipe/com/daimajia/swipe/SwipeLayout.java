/*
 * Stand-in for the SwipeLayout of the com.daimajia.swipe library, which no registry here serves.
 * Written for this project with only the members its code calls. The first child is the bottom
 * view (the delete button), the second the surface. A sideways swipe on the surface reveals the
 * bottom view on the edge its layout_gravity names (end: swipe left; start: swipe right) or that
 * addDrag gives it, unless that edge or swiping as a whole is switched off. A tap that is no swipe
 * clicks the list row, as a plain row would.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {PullOut}

    public enum DragEdge {Left, Right}

    private final Map<DragEdge, View> dragEdges = new HashMap<>();
    private boolean swipeEnabled = true;
    private boolean leftSwipeEnabled = true;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    private DragEdge openEdge;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            View bottom = getChildAt(0);
            int gravity = Gravity.getAbsoluteGravity(((LayoutParams) bottom.getLayoutParams()).gravity,
                    getLayoutDirection());
            dragEdges.put((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? DragEdge.Left : DragEdge.Right, bottom);
            bottom.setVisibility(INVISIBLE);
        }
    }

    public void setShowMode(ShowMode mode) {
        // PullOut, the only mode the app sets, is how this layout always shows the bottom view.
    }

    public void addDrag(DragEdge dragEdge, View child) {
        dragEdges.put(dragEdge, child);
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * The edge whose view a finger moving by dx reveals, or null when that edge is off.
     */
    private DragEdge edgeFor(float dx) {
        DragEdge edge = dx < 0 ? DragEdge.Right : DragEdge.Left;
        boolean enabled = edge == DragEdge.Right || leftSwipeEnabled;
        return swipeEnabled && enabled && dragEdges.containsKey(edge) ? edge : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = isSwipe(event);
        }
        return dragging;
    }

    private boolean isSwipe(MotionEvent event) {
        float dx = event.getX() - downX;
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)
                && (openEdge != null || edgeFor(dx) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && isSwipe(event)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    DragEdge edge = openEdge != null ? openEdge : edgeFor(dx);
                    if (edge != null) {
                        float start = openEdge == null ? 0 : offsetFor(edge);
                        moveTo(edge, start + dx);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    DragEdge edge = openEdge != null ? openEdge : edgeFor(dx);
                    float start = openEdge == null ? 0 : offsetFor(edge);
                    if (edge != null && Math.abs(start + dx) > Math.abs(offsetFor(edge)) / 2) {
                        open(edge);
                    } else {
                        close();
                    }
                } else if (openEdge != null) {
                    close();
                } else {
                    performAdapterViewItemClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (openEdge == null) {
                    close();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The surface offset at which the bottom view of this edge shows whole.
     */
    private float offsetFor(DragEdge edge) {
        int width = dragEdges.get(edge).getWidth();
        return edge == DragEdge.Right ? -width : width;
    }

    private void moveTo(DragEdge edge, float offset) {
        float limit = offsetFor(edge);
        float clamped = limit < 0 ? Math.max(limit, Math.min(0, offset)) : Math.min(limit, Math.max(0, offset));
        View bottom = dragEdges.get(edge);
        bottom.setVisibility(clamped == 0 ? INVISIBLE : VISIBLE);
        getSurfaceView().setTranslationX(clamped);
        // PullOut: the bottom view slides in beside the surface.
        bottom.setTranslationX(clamped - limit);
    }

    private void open(DragEdge edge) {
        openEdge = edge;
        moveTo(edge, offsetFor(edge));
    }

    private void close() {
        for (DragEdge edge : dragEdges.keySet()) {
            dragEdges.get(edge).setVisibility(INVISIBLE);
            dragEdges.get(edge).setTranslationX(0);
        }
        getSurfaceView().setTranslationX(0);
        openEdge = null;
    }

    private void performAdapterViewItemClick() {
        ViewParent parent = getParent();
        if (parent instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            int position = adapterView.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(this, position, adapterView.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }
}
