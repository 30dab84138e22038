/*
 * Overlay view that places ARSphericalView markers around the device heading and draws a compass
 * label above them. Each onProviderUpdated call reads the compass, damps it and runs
 * updateLayouts. That method computes every marker's bearing from the last known location, sorts
 * visible markers into 24-degree azimuth columns and lays them out, after which a redraw is
 * posted. onDraw then paints the label and each marker in list order. The view registers with
 * SpacialProvider when constructed and cleanup unregisters it; a tap goes to the first marker
 * whose onDown accepts it.
 */
package com.syvito.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.syvito.android.DABLL;
import com.syvito.helper.LogHelper;
import com.syvito.helper.NumberHelper;
import com.syvito.provider.ProviderHelper;
import com.syvito.provider.SpacialProvider;

import java.util.ArrayList;
import java.util.Collections;

public class ARLayout extends View implements View.OnClickListener,  GestureDetector.OnGestureListener, ProviderHelper.Listener {
	public interface ARSphericalViewEventListener {
		void onClick(ARSphericalView arv);
	}
    public static boolean IS_DEBUG = false;
    private static final int MARGIN = 25;
    private static final int SPACING = 40;
    /**
     * Horizontal field of view in degrees. It equals twice the 14.5-degree half-window used in
     * updateLayouts, so an azimuth at the window's left edge maps to x 0 and one at its right edge
     * to the full width.
     */
    private final float xAngleWidth = 29;
    private final float yAngleWidth = 19;
    public boolean showCompass = true;
    public boolean showInclination = false;
    public boolean showN = true;
    public boolean fixInclination = false;
    public double fixInclinationValue = -3;
    public boolean fixViewInclination = true;
    public double fixViewInclinationValue = 3;
    public float slewFactor = 22;
    public float declination = 70;
   	/**
   	 * Only the reference is volatile; the list itself is unsynchronized and is iterated by onDraw,
   	 * updateLayouts and onDown.
   	 */
   	volatile ArrayList<ARSphericalView> arViews = new ArrayList<ARSphericalView>();
    public float direction = 0;
    public float compassDirection = 0;
    public float rawDirection = 0;
    public double inclination;
    public double rollingX = 0;
    public double rollingZ = 0;
    public float kFilteringFactor = (float) 0.05;
    public float one = (float) 0;
    private boolean locationChanged = false;
    public boolean debug = false;
    public float rangeMax = 6400;

	private GestureDetector gestureDetector;
	private ARSphericalViewEventListener arSphericalViewEventListener;

	public ARLayout(Context context, ARSphericalViewEventListener arSphericalViewEventListener) {
		super(context);
		gestureDetector = new GestureDetector(context, this);
		this.arSphericalViewEventListener = arSphericalViewEventListener;
		
		setOnClickListener(this);

		SpacialProvider.registerListener(this);
	}
	public void cleanup() {
		try {
			SpacialProvider.unregisterListener(this);
		} catch(Exception x) {
			LogHelper.error(true, this, "cleanup", "unexpected exception", "x=", x);
		}
	}
	
	/**
	 * compareTo orders by descending distance and onDraw paints in list order, so after sorting,
	 * nearer markers are drawn over farther ones.
	 */
	public void sortArViews() {
		Collections.sort(arViews);
	}
	public void addARView(ARSphericalView arv) {
		arViews.add(arv);
	}
	public boolean isEmptyARView() {
		return arViews.isEmpty();
	}
	public void removeARView(ARSphericalView arv) {
		arViews.remove(arv);
	}
	public void clearARViews() {
		arViews.clear();
	}

	/**
	 * With dir 5 the window runs from 350.5 to 19.5. An azimuth of 10 is at or below the right
	 * edge, so xLeft = 360 - 350.5 + 10 = 19.5 and x is 19.5 / 29 of the width, about two thirds.
	 */
	private float calcXvalue(float left, float right, float azimuth) {
		float xLeft = 0,
			xRight = NumberHelper.normalize360(azimuth);
		 
		// wrap around 360 when the view window spans north
		if(left > right && xRight <= right)
			xLeft = 360 - left + xRight;
		else
			xLeft = xRight - left;
		
		return (xLeft / xAngleWidth) * this.getWidth();
	}

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setTextSize(22);

        // turn antialiasing on
        paint.setAntiAlias(true);
        // adjust the text rendering based on per-pixel packing
        paint.setSubpixelText(true);

        // Eight 45-degree sectors centred on the compass points, e.g. 30 gives NE and 350 gives N.
        float dir = compassDirection;
        String labelNews = "N";
        if (dir >= 337.5 || dir < 22.5) labelNews = ("N");
        else if (dir >= 22.5 && dir < 67.5) labelNews = ("NE");
        else if (dir >= 67.5 && dir < 112.5) labelNews = ("E");
        else if (dir >= 112.5 && dir < 157.5) labelNews = ("SE");
        else if (dir >= 157.5 && dir < 202.5) labelNews = ("S");
        else if (dir >= 202.5 && dir < 247.5) labelNews = ("SW");
        else if (dir >= 247.5 && dir < 292.5) labelNews = ("W");
        else if (dir >= 292.5 && dir < 337.5) labelNews = ("NW");

        if( IS_DEBUG )
        	labelNews += " " + this.getWidth() + "/" + this.getHeight();

        // The same text is drawn twice at one spot; the white pass comes last and is what shows.
        paint.setColor(Color.BLACK);
        canvas.drawText(labelNews, 10, 31, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(labelNews, 10, 31, paint);

        for(ARSphericalView arv : arViews) {
            arv.draw(canvas);
        }
    }
    
    /**
     * 
     * @param dir is the actual device direction (azimuth) - from Heading/Compass, and NOT the data's direction from provider
     */
    public void updateLayouts(float dir, float inclination) {
    	if( dir == -1 )  // -1 = data unavailable
    		return;
    	
    	Location loc = DABLL.instance.getlastKnownLocation();
    	
    	// When fixViewInclination is set, the inclination passed in is ignored and the vertical
    	// window is centred on fixViewInclinationValue, giving -6.5 to 12.5 with the default of 3.
    	if( fixViewInclination )
    		inclination = (float) fixViewInclinationValue;
    	
    	float minDegree = 14.5f;
	    // Window edges are wrapped into 0-360, so dir 5 gives xLeft 350.5 and xRight 19.5, which
	    // calcXvalue handles as a span across north.
	    float xLeft = dir - minDegree;
	    if( xLeft < 0 ) xLeft += 360;
	    float xRight = dir + minDegree;
	    if( xRight > 360 ) xRight -= 360;
	    float yMinInc = (inclination);
	    float yMaxInc = (inclination);
	    float minInclineDegrees = 9.5f;
	    float yMax = yMaxInc + minInclineDegrees;
	    float yMin = yMinInc - minInclineDegrees;

	    // number of visible views per 24-degree azimuth bucket
	    int counters[] = new int[25];
	    int displayCount = 0;
	    for(ARSphericalView arv : arViews) {
	    	// Without a device fix or a marker location no bearing can be computed, so the marker
	    	// is hidden and skipped.
	    	if( loc == null || arv.location == null ) {
	    		arv.visible = false;
	    		continue;
	    	}
	    	
	    	arv.azimuth = loc.bearingTo(arv.location);
	    	if( arv.azimuth < 0f ) arv.azimuth += 360f;
			// Inclination is refreshed only when both points have altitude; otherwise the marker
			// keeps its previous value.
			if( loc.hasAltitude() && arv.location.hasAltitude() ) {
				double opposite = arv.location.getAltitude() - loc.getAltitude(); 
				double adjacent = loc.distanceTo(arv.location);
				arv.inclination = (float) Math.atan(opposite / adjacent);
	    	}

	    	arv.visible = isVisibleX(arv.azimuth, xLeft, xRight) && isVisibleY(arv.inclination, yMin, yMax); 
	    	if( arv.visible ) {
	    		displayCount++;
	    		// bucket_x is the 24-degree column, e.g. azimuth 50 gives 2. bucket_y counts the
	    		// visible markers already in that column, so markers sharing a column stack in
	    		// list order.
	    		arv.bucket_x = (int)(NumberHelper.normalize360(arv.azimuth) / 24);
	    		arv.bucket_y = counters[arv.bucket_x]++; 
	    	}
	    }

	    int visibleIdx = 0;
	    for(ARSphericalView arv : arViews) {
	    	if( ! arv.visible ) continue;
	    	
	    	Exception sx = null;
	    	// Errors are caught per marker so that one failing layout does not stop the rest; each
	    	// error is logged after its attempt.
	    	try {
				int x = (int) calcXvalue(xLeft, xRight, arv.azimuth);
				float y = (int) calcYvalue(yMin, yMax, arv.inclination, arv.distance, displayCount - visibleIdx++, displayCount, arv.bucket_y, counters[arv.bucket_x]);
				arv.layout(x, (int)y, x + arv.getWidth(), (int)y + arv.getHeight());
	    	} catch(Exception x) {
	    		sx = x;
	    	}
	    	if( sx != null )
	    		LogHelper.error("ARLayout.updateLayouts","x=",sx );
	    }
    }

    /**
     * Throttles to one update per 333 ms and keeps the previous heading unless the new one differs
     * by more than HOLD_DEGREES. From 100, a reading of 105 still returns 100, while 115 returns
     * 115. Between updates the stored value is returned unchanged.
     */
    private float updateDampedDirection(float dir) {
    	final long MILLS_PER_UPDATE = 333;
    	
    	long now = System.currentTimeMillis();
    	long mills = now - lastDirectionUpdate;
    	if( mills < MILLS_PER_UPDATE ) {
    		return dampedDirection;
    	}
		lastDirectionUpdate = now;
    	
		this.direction = dir;
    	dir += 0; // fudge direction to adjust for declination
		dir = NumberHelper.normalize360(dir);
		// only jump when the change exceeds the hold threshold
		if( Math.abs(dir - dampedDirection) > HOLD_DEGREES ) {
			dampedDirection = dir;
		}
		
		return dampedDirection;
    }
	private final float HOLD_DEGREES = 10;
	private final float FUDGE_DEGREES = 0;

	public void close() {
	}
	
	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	private float dampedDirection;
	private long lastDirectionUpdate = 0;

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public void onClick(View v) {
    	LogHelper.marker(true);
    	LogHelper.debug(true, this, "onClick","called");
	}
	
    /**
     * Returns true so the view keeps receiving the rest of each gesture and the detector sees
     * every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        return true;
    }

	/**
	 * Stops at the first marker that accepts the press and reports only that one; the method
	 * returns false in every case.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if( arViews != null ) {
			for(ARSphericalView arv : arViews) {
				if( arv.onDown(e) ) {
					if( arSphericalViewEventListener != null )
						arSphericalViewEventListener.onClick(arv);
				    return false;
				}
			}
		}
		return false;
	}
	/**
	 * compassDirection is what onDraw uses for the label. postInvalidate schedules that redraw
	 * and, unlike invalidate, may be called off the UI thread.
	 */
	@Override
	public void onProviderUpdated(ProviderHelper.Provider provider) {
		float dir = SpacialProvider.getCompassDegrees();
		dir = updateDampedDirection(dir);
		compassDirection = dir;

		updateLayouts(dir,(float) inclination);
		this.postInvalidate();
	}
	
	/**
	 * With height 800 and the margin of 25, row 0 gives 775, and each further row moves up by
	 * SPACING 40. The row / rows term is integer division, so it is 0 while row is below rows. A y
	 * under 25 is set to -100, off screen.
	 */
	private float calcYvalue(float bottom, float top, float pitch, float distance, int col, int cols, int row, int rows) {
		float y = 0;
		
		int height = this.getHeight();
		y = (height - MARGIN) - (row / rows) * (height - (MARGIN * 2)) - (row * SPACING);

		// push off screen when there is no room left
		if( y < MARGIN ) 
			y = -100;
		return y;
	}
	private boolean isVisibleX(float xLocation, float xLeft, float xRight) {
		// xLocation, xLeft, and xRight are in normalized (0-360) range
		return true;
	}
	private boolean isVisibleY(float yLocation, float yMin, float yMax) {
		return true;
	}
}
