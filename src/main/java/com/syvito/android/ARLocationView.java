/*
 * Draws one Location as a rounded, gradient-filled label with its title and distance inside a
 * spherical AR view, and decides whether a touch lands on that label. create turns the item's
 * latitude and longitude into a platform Location for the superclass. Each draw first calls
 * makeShapeDrawable, which measures the title and stores the label's size and text origin in
 * fields; onDown reads those same fields, so its hit area matches the most recent draw. The one
 * lazily built text paint is shared by measuring and drawing, and its typeface is reset before
 * each use.
 */
package com.syvito.android;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;

import com.syvito.ar.ARLayout;
import com.syvito.ar.ARSphericalView;
import com.syvito.common.Location;
import com.syvito.helper.StringHelper;

public class ARLocationView extends ARSphericalView {
    private static final int HEIGHT = 80;
    private static final int MARGIN_H = 20;
    private static final int MARGIN_V = 20;
    private static final int WIDTH = 160;
    private float cx;
    private float cy;
    public Location dam_location;
    private String distanceText;
    private int tleft;
    private int ttop;
    private String title;
    private int cwidth = 0;
    private int cheight = 0;
    public int textColor = -1;
    private Paint _textPaint = null;

    private ARLocationView(Location location, android.location.Location locat) {
        super(locat);
        this.dam_location = location;
        this.title = StringHelper.unnulled(this.dam_location.getTitle());
        this.distanceText = StringHelper.unnulled(this.dam_location.getDistanceToUserAsString());
    }

    public static ARLocationView create(Location location) {
        android.location.Location locat = new android.location.Location(location.getTitle());
        locat.setLatitude(location.getLL().latitude);
        locat.setLongitude(location.getLL().longitude);
        return new ARLocationView(location, locat);
    }

    @Override
    public void draw(Canvas canvas) {
        ShapeDrawable drawable = makeShapeDrawable();
        try {
            canvas.save();
            canvas.translate(getLeft(), getTop());
            // Worked example: at 5000 m the factor is 1.3 - 0.5 * 0.6 = 1.0; at 10 km or more it
            // is 0.7. A distance of zero or below skips scaling, leaving size 1.0.
            float disToUser = (float) this.dam_location.getDistanceToUser();
            if (disToUser > 0.0f) {
                // nearer locations are drawn larger, capped at 10 km
                float f2 = 10000.0f;
                if (disToUser <= 10000.0f) {
                    f2 = disToUser;
                }
                float perc = 1.3f - ((f2 / 10000.0f) * 0.6f);
                canvas.scale(perc, perc);
            }
            Paint p = drawable.getPaint();
            p.setShader(makeLinearGradient());
            drawable.draw(canvas);
            p.setStyle(Paint.Style.STROKE);
            p.setShader(null);
            p.setColor(this.textColor);
            p.setStrokeWidth(0.6f);
            drawable.draw(canvas);
            Paint textPaint = getTextPaint();
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setColor(-12303292);
            // The title is drawn twice, first one pixel lower in a second colour, then on top, so
            // the offset copy shows beneath it.
            canvas.drawText(this.title, this.tleft, this.ttop + (textPaint.getFontMetrics().top / 2.0f) + 1.0f + 0.0f, textPaint);
            textPaint.setColor(-1);
            canvas.drawText(this.title, this.tleft, this.ttop + (textPaint.getFontMetrics().top / 2.0f) + 0.0f, textPaint);
            String text = this.distanceText;
            if (ARLayout.IS_DEBUG) {
                // In debug mode the distance line shows position values instead of the distance.
                text = " a:" + (getTop() + this.ttop) + " b:" + ((textPaint.getFontMetrics().top / 2.0f) + 0.0f);
            }
            textPaint.setTypeface(Typeface.DEFAULT);
            canvas.drawText(text, this.tleft, this.ttop + (textPaint.getFontMetrics().descent * 2.0f) + 0.0f, textPaint);
        } finally {
            canvas.restore();
        }
    }

    private Paint getTextPaint() {
        if (this._textPaint == null) {
            this._textPaint = new Paint();
            this._textPaint.setColor(this.textColor);
            this._textPaint.setAntiAlias(true);
            this._textPaint.setSubpixelText(true);
            this._textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return this._textPaint;
    }

    private ShapeDrawable makeShapeDrawable() {
        ShapeDrawable shapedrawable = new ShapeDrawable(new RoundRectShape(new float[]{6.0f, 6.0f, 6.0f, 6.0f, 6.0f, 6.0f, 6.0f, 6.0f}, null, null));
        Rect bounds = new Rect();
        // Bold is set here too, so the measurement matches the bold title that draw paints.
        Paint textPaint = getTextPaint();
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.getTextBounds(this.title, 0, this.title.length(), bounds);
        this.cx = 0.0f;
        this.cy = 0.0f;
        // Worked example: a title 100 wide and 5 deep gives cwidth 140 and cheight max(25, 45) =
        // 45, so the shape spans -70..70 across and -22..15 down (integer halves and thirds), with
        // text starting at tleft -50, ttop 5.
        this.cwidth = Math.max(50, bounds.right + 40);
        this.cheight = Math.max(25, bounds.bottom + 40);
        shapedrawable.setBounds((int) (this.cx - (this.cwidth / 2)), (int) (this.cy - (this.cheight / 2)), (int) (this.cx + (this.cwidth / 2)), (int) (this.cy + (this.cheight / 3)));
        this.tleft = (int) (this.cx - (bounds.right / 2));
        this.ttop = (int) (this.cy + bounds.bottom);
        return shapedrawable;
    }

    private Shader makeLinearGradient() {
        return new LinearGradient(0.0f, 0.0f, 0.0f, Math.min(25, 40), -868048708, -870285935, Shader.TileMode.CLAMP);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        // The hit box adds 5 pixels on each side of the label's width, but its top edge sits at
        // the view's top plus cy, not at the shape's upper edge. Before the first draw cwidth and
        // cheight are 0, leaving a 10 by 10 box.
        int view_left = (int) (((getLeft() + this.cx) - (this.cwidth / 2)) - 5.0f);
        int view_top = (int) ((getTop() + this.cy) - 5.0f);
        int view_width = this.cwidth + 10;
        int view_height = this.cheight + 10;
        performHapticFeedback(0, 3);
        if (view_left > x) {
            return false;
        }
        if (view_left + view_width < x) {
            return false;
        }
        if (view_top > y) {
            return false;
        }
        return view_top + view_height >= y;
    }
}
