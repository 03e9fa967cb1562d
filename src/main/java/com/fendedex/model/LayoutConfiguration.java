/*
 * Reads the FlowLayout attributes of a view into layout settings and forces each one into a range
 * the layout code can rely on: orientation is horizontal or vertical, weight is never negative,
 * gravity always has both a horizontal and a vertical part, and direction is LTR or RTL. The same
 * setters apply these rules to values read from XML and to values set later in code.
 */
package com.fendedex.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fendedex.sdk.r.R;

class LayoutConfiguration {
    private int orientation = LinearLayout.HORIZONTAL;
    private boolean debugDraw = false;
    private float weight = 0.0f;
    private int gravity = Gravity.LEFT | Gravity.TOP;
    private int layoutDirection = View.LAYOUT_DIRECTION_LTR;

    public LayoutConfiguration(Context context, AttributeSet attributes) {
        // The TypedArray is recycled in finally, so it is returned even if reading or setting an
        // attribute throws.
        TypedArray styles = context.obtainStyledAttributes(attributes, R.styleable.FlowLayout);

        try {
            setOrientation(styles.getInteger(R.styleable.FlowLayout_android_orientation, LinearLayout.HORIZONTAL));
            setDebugDraw(styles.getBoolean(R.styleable.FlowLayout_debugDraw, false));
            setWeight(styles.getFloat(R.styleable.FlowLayout_weightDefault, 0));
            // The default of 0 has neither a horizontal nor a vertical part, so setGravity turns
            // it into LEFT | TOP.
            setGravity(styles.getInteger(R.styleable.FlowLayout_android_gravity, 0));
            setLayoutDirection(styles.getInteger(R.styleable.FlowLayout_layoutDirection,
                    View.LAYOUT_DIRECTION_LTR));
        } finally {
            styles.recycle();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setWeight(float weight) {
        // Negative weights are clamped, so -1.5 is stored as 0.
        this.weight = Math.max(0, weight);
    }

    /**
     * Only VERTICAL is kept as given. Any other value, even an unknown one, becomes HORIZONTAL.
     */
    public void setOrientation(int orientation) {
        if (orientation == LinearLayout.VERTICAL) {
            this.orientation = orientation;
        } else {
            this.orientation = LinearLayout.HORIZONTAL;
        }
    }

    public void setDebugDraw(boolean debugDraw) {
        this.debugDraw = debugDraw;
    }

    /**
     * Each axis missing from the value is filled with its default. For example, CENTER_VERTICAL
     * has no horizontal bits, so it becomes CENTER_VERTICAL | LEFT.
     */
    public void setGravity(int gravity) {
        // If horizontal gravity is not specified, assume left
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0)
            gravity |= Gravity.LEFT;

        // If vertical gravity is not specified, assume top
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0)
            gravity |= Gravity.TOP;

        this.gravity = gravity;
    }

    public boolean getDebugDraw() {
        return this.debugDraw;
    }

    public float getWeight() {
        return this.weight;
    }

    /**
     * Only RTL is kept as given. LAYOUT_DIRECTION_INHERIT, LOCALE or any other value is stored as
     * LTR.
     */
    public void setLayoutDirection(int layoutDirection) {
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            this.layoutDirection = layoutDirection;
        } else {
            this.layoutDirection = View.LAYOUT_DIRECTION_LTR;
        }
    }

    public int getGravity() {
        return this.gravity;
    }

    public int getLayoutDirection() {
        return layoutDirection;
    }
}
