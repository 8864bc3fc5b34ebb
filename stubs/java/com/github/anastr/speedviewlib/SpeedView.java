package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.anastr.speedviewlib.components.Section;
import com.github.anastr.speedviewlib.components.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SpeedView library's gauge (not served by any registry): a plain half-circle
 * gauge over a range, drawn in coloured sections, with a needle at the current speed. It moves
 * straight to the speed, without animation or tremble.
 */
public class SpeedView extends View {

    private final List<Section> sections = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float minSpeed = 0, maxSpeed = 100, speed = 0;

    public SpeedView(Context context) {
        this(context, null);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tremble is ignored in this stub, whereas the library's gauge shakes the needle slightly
     * around its speed when tremble is on.
     */
    public void setWithTremble(boolean withTremble) {
    }

    /** Replaces the sections with count equal parts of the range, all in one colour. */
    public void makeSections(int count, int color, Style style) {
        sections.clear();
        for (int i = 0; i < count; i++) {
            sections.add(new Section((float) i / count, (float) (i + 1) / count, color, style));
        }
        invalidate();
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setMinSpeed(float minSpeed) {
        this.minSpeed = minSpeed;
        invalidate();
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getSpeed() {
        return speed;
    }

    /** Sets the needle, kept inside the range. */
    public void speedTo(float speed) {
        // The needle jumps to the new speed at once here, whereas the library's speedTo animates
        // it there.
        this.speed = Math.max(minSpeed, Math.min(maxSpeed, speed));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 10f;
        arc.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        for (Section section : sections) {
            paint.setColor(section.getColor());
            paint.setStrokeCap(section.getStyle() == Style.ROUND ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            canvas.drawArc(arc, 180 + 180 * section.getStartOffset(),
                    180 * (section.getEndOffset() - section.getStartOffset()), false, paint);
        }
        double angle = Math.PI * (1 + (speed - minSpeed) / (maxSpeed - minSpeed));
        float radius = arc.width() / 2;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(stroke / 3);
        canvas.drawLine(arc.centerX(), arc.centerY(),
                arc.centerX() + (float) (radius * Math.cos(angle)),
                arc.centerY() + (float) (radius * Math.sin(angle)), paint);
    }
}
