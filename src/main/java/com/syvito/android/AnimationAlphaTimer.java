/*
 * Runs a crossfade slideshow on ActivityTopList's two stacked image views, slide_0 and slide_1,
 * plus an overlay view. loadImages reads slides.json from DAB's "top" area, keeps the names of
 * slides whose bitmaps load, puts the first two on the views, sets or hides the overlay, and sets
 * count to 1. launch then starts the cycle, but only with two or more slides. Each doit fades
 * slide_1 in or out according to count parity, and onAnimationEnd reloads the hidden view with the
 * next slide, increments count and calls doit again, so the listener keeps the loop going. While
 * the screen is off, doit checks again every 6 seconds instead of animating.
 */
package com.syvito.android;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.syvito.common.DABIO;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

class AnimationAlphaTimer implements Animation.AnimationListener
{
    /**
     * Parity picks the fade direction in doit and which view onAnimationEnd refills; loadImages
     * sets it to 1.
     */
    int count = 0;
    /**
     * Becomes true once at least one slide bitmap loads.
     */
    boolean isLoaded = false;

    ActivityTopList topList;
    /**
     * Names of the slides whose bitmaps loaded; getImageAtCount indexes it modulo its size.
     */
    ArrayList<String> imageFiles;

    //======================================================================
    /**
     * AnimationAlphaTimer: this handles the background image shuffle
     * 
     */
    
    public AnimationAlphaTimer(ActivityTopList list)
    {
        topList = list;

        imageFiles = new ArrayList<String>();
    }

    //======================================================================
    /**
     * loadImages: reads slides.json and loads the slide and overlay images
     * 
     */

    public void loadImages()
    {
        // A separate try, so a failure while setting the blanks does not stop the slides from
        // loading.
        try
        {
            // we use a blank while we load the images
            topList.slide_0.setImageDrawable(getBlankImage());
            topList.slide_1.setImageDrawable(getBlankImage());
        }
        catch(Exception x)
        {
            LogHelper.error(true, this, "AnimationAlphaTimer.loadImages: exception in animation",
                "x=", x);
        }

        try
        {
            // Both are reset so a second call does not keep slides from an earlier load.
            isLoaded = false;
            imageFiles = new ArrayList<String>();

            JSONObject json = DABIO.loadJSONObjectFromFile(DAB.instance.getPath("top", "slides.json"));

            if(json != null)
            {
                JSONArray json_slides = ItemJSON.getJSONArray(json, "slides");

                if(json_slides != null)
                {
                    for(int si = 0; si < json_slides.length(); si++)
                    {
                        JSONObject json_slide = ItemJSON.getJSONObject(json_slides, si, null);

                        if(json_slide != null)
                        {
                            String image_file = ItemJSON.getString(json_slide, "image", null);

                            if(image_file != null)
                            {
                                // The bitmap is loaded only to confirm the file is usable; it is
                                // not kept, and getImageAtCount loads it again by name.
                                Bitmap x = (Bitmap) DAB.instance.loadImage("top", image_file);

                                LogHelper.debug(true, this, "si=", si, "image_file=", image_file, "bitmap=", x);

                                if(x != null)
                                {
                                    imageFiles.add(image_file);

                                    isLoaded = true;
                                }
                            }
                        }
                    }
                }

                // An absent or empty overlay name hides the overlay view, while a named overlay
                // that fails to load leaves the view as it was.
                String image_overlay = ItemJSON.getString(json, "overlay", null);
                if(StringHelper.isNotEmpty(image_overlay))
                {
                    Bitmap x = (Bitmap) DAB.instance.loadImage("top", image_overlay);
                    if(x != null)
                    {
                        topList.slide_overlay.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), x));
                    }
                }
                else
                {
                    topList.slide_overlay.setVisibility(View.GONE);
                }
            }

            // With one slide both views show it; with two or more, slide_0 shows slide 0 and
            // slide_1 shows slide 1.
            if(imageFiles.size() > 0)
            {
                topList.slide_0.setImageDrawable(getImageAtCount(0));
                topList.slide_1.setImageDrawable(getImageAtCount(0));

                if(imageFiles.size() > 1)
                {
                    topList.slide_1.setImageDrawable(getImageAtCount(1));
                }
            }

            LogHelper.debug(true, this, "AnimationAlphaTimer.loadImages", "#images=", imageFiles.size());

            // Starting at 1 (odd) means the first doit fades slide_1 in, from transparent to
            // opaque.
            count = 1;

        }
        catch(Exception x)
        {
            LogHelper.error(true, this, "AnimationAlphaTimer.loadImages: exception in animation",
                "x=", x);
        }
    }

    //======================================================================
    /**
     * isLoaded: set by loadImages
     *
     */

    public boolean isLoaded()
    {
        return isLoaded;
    }

    //======================================================================
    /**
     * launch: starts the slide show when there are at least two images
     * 
     */

    public void launch()
    {
        try
        {
            // A single slide is left showing without any fading.
            if(imageFiles.size() >= 2)
            {
                doit();
            }
        }
        catch(Exception x)
        {
            LogHelper.error(true, this, "AnimationAlphaTimer.launch: unexpected exception -- ignoring", "x=", x);
        }
    }

    //======================================================================
    /**
     * doit: will iterate through images, you have to run launch first
     * 
     */
    
    private void doit()
    {
        try
        {
            if(!ActivityTopList.isScreenOn())
            {
                // Each check that finds the screen off schedules exactly one more check 6000 ms
                // later, on a Handler for the calling thread.
                Handler loop = new Handler()
                {
                    public void handleMessage(Message msg)
                    {
                        doit();
                    }
                };

                loop.sendEmptyMessageDelayed(0, 6000);

                return;
            }
        }
        catch(Exception x)
        {
            LogHelper.error(true, this, "AnimationAlphaTimer.doit: unexpected exception -- ignoring", "x=", x);
        }

        try
        {
            // Even count fades slide_1 out to uncover slide_0, and odd count fades it in; both
            // wait 3000 ms and then fade for 3000 ms. setFillAfter keeps the final alpha, so
            // slide_1 stays hidden or shown until the next fade.
            if(count % 2 == 0)
            {
                AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);

                fade.setStartOffset(3000);
                fade.setDuration(3000);
                fade.setFillAfter( true );
                fade.setAnimationListener(this);
                topList.slide_1.startAnimation(fade);
            }
            else
            {
                AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);

                fade.setStartOffset(3000);
                fade.setDuration(3000);
                fade.setFillAfter( true );
                fade.setAnimationListener(this);
                topList.slide_1.startAnimation(fade);
            }
        }
        catch(Exception x)
        {
            LogHelper.error(true, this, "AnimationAlphaTimer.doit: unexpected exception -- ignoring", "x=", x);
        }
    }

    //======================================================================
    
    private BitmapDrawable getBlankImage()
    {
        // The blank is read from a raw resource on every call, and the stream is closed in finally
        // with close errors ignored.
        InputStream in = DAB.context.getResources().openRawResource(R.drawable.slide_blank);
        try
        {
            return new BitmapDrawable(DAB.context.getResources(), in);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch(IOException x)
            {
            }
        }
    }

    //======================================================================
    
    private BitmapDrawable getImageAtCount(int count)
    {
        BitmapDrawable result = null;

        // Tries up to 10 slots starting at count, wrapping around the list; with 3 slides and
        // count 4 it tries indices 1, 2, 0, 1 and so on, and the first bitmap that loads wins.
        // imageFiles must not be empty here, or the modulo throws ArithmeticException.
        for(int n = 0; n < 10; n++)
        {
            int current = (count + n) % imageFiles.size();

            String image_file = imageFiles.get(current);

            Bitmap x = (Bitmap) DAB.instance.loadImage("top", image_file);
            if(x != null)
            {
                result = new BitmapDrawable(DAB.context.getResources(), x);
                break;
            }
        }

        // If none of the 10 tries loads, the blank image is shown instead.
        if(result == null)
        {
            result = getBlankImage();
        }

        return result;
    }

    //======================================================================

    public void onAnimationEnd(Animation arg0)
    {
        try
        {
            // swap the image under the one that's now showing
            if(count % 2 == 0)
            {
                // Example: at count 2 slide_1 has just faded out, so it gets slide 3 while hidden
                // and fades back in on the next pass.
                topList.slide_1.setImageDrawable(getImageAtCount(count + 1));
            }
            else
            {
                // Example: at count 1 slide_1 has just faded in, so slide_0 underneath gets slide
                // 2, which appears when count 2 fades slide_1 out.
                topList.slide_0.setImageDrawable(getImageAtCount(count + 1));
            }
            count++;

            // Calling doit from the end of each animation is what keeps the slideshow cycling.
            doit();
        }
        catch(Exception x)
        {
            LogHelper.error(true, this, "AnimationAlphaTimer.onAnimationEnd: unexpected exception -- ignoring", "x=", x);
        }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation arg0)
    {
    }
}
