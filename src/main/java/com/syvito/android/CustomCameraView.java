/*
 * Shows a live camera preview on a surface view. Each constructor registers a callback on the
 * view's surface holder. When the surface is created, the callback opens the default camera and
 * binds it to that holder. When the surface changes, it sets portrait parameters if the reported
 * rotation is 90 degrees and starts the preview. When the surface is destroyed, it stops the
 * preview and releases the camera. The shared camera field links these callbacks with closeCamera,
 * which releases the camera and detaches the callback.
 */
package com.syvito.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvito.helper.LogHelper;
import com.syvito.provider.OrientationProvider;

public class CustomCameraView extends SurfaceView {

	SurfaceHolder previewHolder;
    Camera camera;
    
    SurfaceHolder.Callback surfaceHolderListener = new SurfaceHolder.Callback()   {
        @SuppressWarnings("deprecation")
		@Override
        public void surfaceCreated(SurfaceHolder holder) {
        	// Opens the default camera. A failure to attach the preview is logged and the camera
        	// is released.
        	camera = Camera.open();
        	// Camera.open() returns null when the device has no back-facing camera, so the later
        	// callbacks find a null camera and do nothing.
        	if (camera == null) {
        		LogHelper.error(true, this, "surfaceCreated", "no back camera");
        		return;
        	}
			try {
				camera.setPreviewDisplay(previewHolder);
			} catch (Throwable t) {
				LogHelper.error(true, this, "surfaceCreated", "could not attach preview display", "x=", t);
				camera.release();
				camera = null;
			}
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {
			if (camera == null) {
				return;
			}
			try {

				// Parameters change only for a 90-degree rotation; any other rotation keeps the
				// camera's defaults.
				if (OrientationProvider.getRotation() == Surface.ROTATION_90) {
					try {
						Camera.Parameters params = camera.getParameters();
						params.set("orientation", "portrait");
						params.set("rotation", "180");
						
			            camera.setParameters(params);	
					}
					catch (NoSuchMethodError x) {
						// the methods we are calling don't always exist
					}

		        }
			}
			catch (Exception x) {
				LogHelper.debug(true,this,"x=",x);
			}
			
            // The preview starts even when setting parameters failed, because those exceptions are
            // caught above.
            camera.startPreview();
        }
        
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera == null) {
                return;
            }
            camera.stopPreview();
            camera.release();
        }
    };
    
    public CustomCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewHolder = getHolder();
        // Marks the surface as fed by pushed buffers, which older Android versions require for a
        // camera preview.
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewHolder.addCallback(surfaceHolderListener);
    }
    public CustomCameraView(Context context) {
        super(context);

        // Both constructors attach the surface callback.
        previewHolder = getHolder();
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewHolder.addCallback(surfaceHolderListener);
        
        // Set Background of this View to transparent
        setBackgroundColor(Color.TRANSPARENT);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    
    
    /**
     * Releases any open camera and removes the callback, so later surface events no longer reach
     * this view's camera code.
     */
    public void closeCamera() {
        if(camera != null) {
            camera.release();
            camera = null;
        }
        
        getHolder().removeCallback(surfaceHolderListener);
        surfaceHolderListener = null;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
