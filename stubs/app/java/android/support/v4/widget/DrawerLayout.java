// Stand-in for the Android support library: android.support.v4.widget.DrawerLayout (not in
// support-v4 r7, which the app compiles against), written from the app's calls and the public
// API reference; not the real library. A small working drawer without animation or swipe
// gestures.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * A layout whose children with a horizontal {@code android:layout_gravity} of start/left or
 * end/right are drawers; the other child (the first, by convention) is the content. A closed
 * drawer is INVISIBLE; an open one is VISIBLE, drawn over the content (declare drawers after
 * the content). While a drawer is open, a tap outside it closes the drawers and the content
 * gets no touches.
 */
public class DrawerLayout extends FrameLayout {

    /** The user may open and close the drawer. */
    public static final int LOCK_MODE_UNLOCKED = 0;
    /** The drawer is closed and the user may not open it (code still may, as in the real class). */
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private final Set<View> openDrawers = new HashSet<View>();
    private Drawable shadow;
    private int shadowGravity;
    private boolean closeOnUp;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the shadow drawn over the content beside an open drawer on the {@code gravity} edge
     * (Gravity.START/LEFT/END/RIGHT).
     */
    public void setDrawerShadow(int resId, int gravity) {
        shadow = getContext().getDrawable(resId);
        shadowGravity = gravity;
        invalidate();
    }

    /** @throws IllegalArgumentException when {@code drawer} is not a drawer of this layout */
    public boolean isDrawerOpen(View drawer) {
        checkDrawer(drawer);
        return openDrawers.contains(drawer);
    }

    /** Opens {@code drawer} at once, whatever the lock mode (as the real class does for code). */
    public void openDrawer(View drawer) {
        checkDrawer(drawer);
        openDrawers.add(drawer);
        drawer.setVisibility(View.VISIBLE);
        invalidate();
    }

    /** Closes every drawer at once. */
    public void closeDrawers() {
        openDrawers.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        invalidate();
    }

    /**
     * {@link #LOCK_MODE_UNLOCKED} or {@link #LOCK_MODE_LOCKED_CLOSED} (which closes the drawers);
     * applies to every drawer.
     */
    public void setDrawerLockMode(int lockMode) {
        // The mode is not stored. The real class keeps it for both edges and, when unlocked, lets
        // a swipe open a drawer.
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        }
    }

    private void checkDrawer(View view) {
        if (view == null || view.getParent() != this || !isDrawerView(view)) {
            throw new IllegalArgumentException("View " + view + " is not a drawer");
        }
    }

    private boolean isDrawerView(View child) {
        int side = drawerSide(child);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer, otherwise something else. */
    private int drawerSide(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (!(params instanceof FrameLayout.LayoutParams)) {
            return Gravity.NO_GRAVITY;
        }
        int gravity = ((FrameLayout.LayoutParams) params).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return Gravity.NO_GRAVITY;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawerView(child)) {
            child.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        openDrawers.remove(child);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                int visibility = openDrawers.contains(child) ? View.VISIBLE : View.INVISIBLE;
                if (child.getVisibility() != visibility) {
                    child.setVisibility(visibility);
                }
            }
        }
    }

    private boolean isOverOpenDrawer(float x, float y) {
        for (View drawer : openDrawers) {
            if (x >= drawer.getLeft() && x < drawer.getRight()
                    && y >= drawer.getTop() && y < drawer.getBottom()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            closeOnUp = !openDrawers.isEmpty() && !isOverOpenDrawer(event.getX(), event.getY());
        }
        return closeOnUp || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!closeOnUp) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            closeOnUp = false;
            if (!isOverOpenDrawer(event.getX(), event.getY())) {
                closeDrawers();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            closeOnUp = false;
        }
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // No scrim dims the content beside an open drawer here, unlike the real class.
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (shadow != null && openDrawers.contains(child)) {
            int side = drawerSide(child);
            int shadowSide = Gravity.getAbsoluteGravity(shadowGravity, getLayoutDirection())
                    & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (side == shadowSide) {
                int width = shadow.getIntrinsicWidth();
                if (side == Gravity.LEFT) {
                    shadow.setBounds(child.getRight(), child.getTop(), child.getRight() + width, child.getBottom());
                } else {
                    shadow.setBounds(child.getLeft() - width, child.getTop(), child.getLeft(), child.getBottom());
                }
                shadow.draw(canvas);
            }
        }
        return result;
    }
}
