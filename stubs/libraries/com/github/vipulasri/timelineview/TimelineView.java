// Stand-in for the TimelineView library view of the same name.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/** A vertical grey line through the horizontal centre with a tinted marker in the middle. */
public class TimelineView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unlike the library, which reads marker and line styling from attrs, this stub ignores
        // them: lines stay grey and 2dp wide, the marker at most 24dp.
        linePaint.setColor(Color.parseColor("#BDBDBD"));
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setMarker(Drawable marker, int color) {
        this.marker = marker.mutate();
        this.marker.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int size = Math.min(width, (int) (24 * getResources().getDisplayMetrics().density));
        float x = width / 2f;
        int top = (height - size) / 2;
        canvas.drawLine(x, 0, x, top, linePaint);
        canvas.drawLine(x, top + size, x, height, linePaint);
        if (marker != null) {
            int left = (width - size) / 2;
            marker.setBounds(left, top, left + size, top + size);
            marker.draw(canvas);
        }
    }
}
