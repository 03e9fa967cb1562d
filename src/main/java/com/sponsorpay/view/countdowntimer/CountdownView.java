/*
 * Draws a round countdown badge: a centered white label shows the time left, over a
 * half-transparent black oval layered with a progress arc. The caller passes elapsed milliseconds
 * to updateElapsed, which recomputes the remaining time and rewrites both the label and the arc's
 * sweep from the total given to the constructor.
 */
package com.sponsorpay.view.countdowntimer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sponsorpay.view.SPDrawableLayout;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class CountdownView extends SPDrawableLayout {

    private Long totalMillis;
    private TextView countdownText;
    private float degreesPerMilli;
    private ProgressArcDrawable arcDrawable;

    public CountdownView(final Context context, Long totalMillis) {

        super(context);

        this.totalMillis = totalMillis;

        // Sweep angle per remaining millisecond, so the full total maps to 360 degrees; for
        // example, 30000 ms gives 0.012. The Long is unboxed here, so a null total throws.
        degreesPerMilli = 360f / (float)this.totalMillis;

        countdownText = new TextView(context);

        RelativeLayout.LayoutParams textLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        countdownText.setLayoutParams(textLayoutParams);
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setText(formatTime(this.totalMillis));
        countdownText.setTextColor(Color.WHITE);
        countdownText.setContentDescription("countdownTextView");

        // The oval's intrinsic size is 30 dp, converted to pixels.
        int counterViewDimension = dpToPx(30);
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setColor(Color.BLACK);
        shapeDrawable.setShape(GradientDrawable.OVAL);
        shapeDrawable.setAlpha(128);
        shapeDrawable.setSize(counterViewDimension, counterViewDimension);

        shapeDrawable.setUseLevel(false);

        arcDrawable = new ProgressArcDrawable();
        // Starts as a full circle because no time has elapsed yet.
        arcDrawable.setSweepAngle(360);

        LayerDrawable layeredDrawable = new LayerDrawable(new Drawable[]{
                arcDrawable,
                shapeDrawable
        });

        setDrawable(layeredDrawable);

        addView(countdownText);

        setContentDescription("countdownView");
    }

    /**
     * Times of a minute or more show as m:ss, and shorter ones as whole seconds. For example,
     * 75500 ms gives "1:15" and 42900 ms gives "42". Minutes wrap at 60, so 3660000 ms shows
     * "1:00".
     */
    private static String formatTime (final long millis) {

        long unitSeconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        if (unitSeconds > 59) {
            return String.format(
                    Locale.ENGLISH,
                    "%d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                    unitSeconds % TimeUnit.MINUTES.toSeconds(1)
            );
        } else {
            return Long.valueOf(unitSeconds).toString();
        }
    }

    public final void updateElapsed (final long millisElapsed) {
        long millisRemaining = totalMillis - millisElapsed;
        // Once elapsed time passes the total, the label and arc keep their last values.
        if (millisRemaining >= 0) {
            countdownText.setText(formatTime(millisRemaining));

            // the arc shrinks in proportion to the remaining time
            float newLevel = millisRemaining * degreesPerMilli;
            arcDrawable.setSweepAngle(newLevel);
        }
    }
}
