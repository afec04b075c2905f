/*
 * A calendar cell view that shows the day number of its CalendarDay centred in the cell. The text
 * colour follows the checked state, and a filled circle is painted behind the text only while the
 * cell is checked.
 */
package com.zalrino.app.user.mycallibrary;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.CheckedTextView;

import com.zalrino.app.user.R;

/**
 * One day cell of CalendarView2; checked means selected, drawn as a purple circle with white text.
 */
public class DayView extends CheckedTextView {
    private final CalendarDay date;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DayView(Context context, CalendarDay date) {
        super(context);
        this.date = date;
        setText(String.valueOf(date.getDay()));
        setGravity(Gravity.CENTER);
        // The state list is matched in order. A checked cell takes white, and every other state
        // falls through to the empty set and takes black.
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{Color.WHITE, Color.BLACK}));
        paint.setColor(ContextCompat.getColor(context, R.color.colorPurple));
    }

    public CalendarDay getDate() {
        return date;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isChecked()) {
            // The radius is half the shorter side, so the circle fits a non-square cell. For
            // example, a 120 by 90 cell gives radius 45 centred at (60, 45).
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        }
        // The circle is drawn before super.onDraw so that the day number is painted on top of it.
        super.onDraw(canvas);
    }
}
