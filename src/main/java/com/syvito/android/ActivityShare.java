/*
 * Builds a post from a comment of up to 140 counted characters and up to five photos, taken from
 * the gallery or the camera, then sends it to every configured poster on a background task. Each
 * photo lives in two lists kept in step: `photos`, which holds the file path and URI, and the
 * adapter's button list, which drives the thumbnail grid. `addPhoto`, each thumbnail's click
 * handler and `clearPost` all change both lists together. Posting collects `PostWork` objects from
 * the settings and runs them in `Uploader`, which reports progress through the static
 * `progressDialog`. When `Uploader` finishes, it clears the post and closes the screen only if
 * `onDestroy` has not yet nulled the fields.
 */
package com.syvito.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.common.AbstractApp;
import com.syvito.common.ImageManager;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityShare extends AbstractProviderActivity {
   
   /**
    * `addPhoto` checks this before adding anything, so a sixth photo is refused with a dialog.
    */
   public static final int MAX_PHOTOS = 5;
   public static final int CHARACTER_COUNT_MAX = 140;
   
   /**
    * Request codes passed to `startActivityForResult`, so that `onActivityResult` can tell a
    * gallery pick from a camera shot.
    */
   private static final int SELECT_PICTURE = 1;
   private static final int CAMERA_RESULT = 2;
   
   public class CharCounter implements TextWatcher {

      public void afterTextChanged(Editable s) {
         // The subtraction happens before the string concatenation, so 150 typed characters show
         // "-10"; the count is only displayed and does not stop a post.
         charCountTextView.setText(CHARACTER_COUNT_MAX - s.length() + "");
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

   }
      
   /**
    * Links a thumbnail button to the file path sent in the `PostItem` and to the URI used to
    * rebuild the thumbnail.
    */
   public class Photo {
      public ImageButton ib;
      public String photoPath;
      public Uri photoUri;
      
      public Photo(ImageButton ib, String photoPath, Uri photoUri) {
         this.ib = ib;
         this.photoPath = photoPath;
         this.photoUri = photoUri;
      }
   }

   
   /**
    * The grid's views are the stored `ImageButton`s themselves, each with its own bitmap and
    * remove listener.
    */
   public static class AttachedPhotosAdapter extends BaseAdapter {

      private ArrayList<ImageButton> buttons;

      public AttachedPhotosAdapter() {
         this.buttons = new ArrayList<ImageButton>();
      }
      
      public int getCount() {
         return buttons.size();
      }

      public Object getItem(int position) {
         return buttons.get(position);
      }

      public long getItemId(int position) {
         return position;
      }

      /**
       * `convertView` is ignored because a recycled button would carry another photo's bitmap and
       * click handler.
       */
      public View getView(int position, View convertView, ViewGroup parent) {
         return buttons.get(position);
      }
      
      public void add(ImageButton imageButton) {
         buttons.add(imageButton);
      }
      
      /**
       * `View` does not override `equals`, so the button is matched by identity.
       */
      public void remove(ImageButton imageButton) {
         buttons.remove(imageButton);
      }
   }

   private ImageButton cameraButton;
   private TextView charCountTextView;
   private Button clearButton;
   private EditText commentEditText;
   private GridView attachedPhotos;
   private Button postButton;

   private AttachedPhotosAdapter attachedPhotosAdapter;
   private List<Photo> photos = new ArrayList<Photo>();
   
   /**
    * Static, so it is shared by the click handler, `Uploader` and `onDestroy`, and a recreated
    * activity still sees a dialog that is showing.
    */
   private static ProgressDialog progressDialog;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      DAB.createIfNeeded(this);
      DABLL.createIfNeeded(this);

      super.onCreate(savedInstanceState);
      setContentView(R.layout.share);
      AbstractTab.commonActivityIntentSetup(this, getIntent());
      
      App.instanceApp.setupBackgroundView(findViewById(R.id.page));
      
      // Color stuff
      ((TextView)findViewById(R.id.share_title)).setTextColor(App.instanceApp.getTitleColor());

      this.commentEditText = (EditText)findViewById(R.id.share_comment);
      this.charCountTextView = (TextView)findViewById(R.id.share_charcount);
      this.attachedPhotos = (GridView)findViewById(R.id.attached_photos);
      this.attachedPhotosAdapter = new AttachedPhotosAdapter();
      this.attachedPhotos.setAdapter(this.attachedPhotosAdapter);
      
      // When a `Photo` list was handed over from the previous instance, each URI goes back through
      // `addPhoto`, which builds a new thumbnail for this activity and enforces `MAX_PHOTOS`
      // again.
      List<Photo> rpt = (List<Photo>)getLastNonConfigurationInstance();
      if (rpt != null) {
         for (Photo p: rpt) {
            addPhoto(p.photoUri);
         }
      }
      
      this.cameraButton = (ImageButton)findViewById(R.id.share_camera);
      this.cameraButton.setOnClickListener( new View.OnClickListener() {
         public void onClick(View v) {
             // With no output location set, the camera app returns a small bitmap in the "data"
             // extra, which `onActivityResult` reads.
             Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
             startActivityForResult(i, CAMERA_RESULT);
         }
      });
      
      this.clearButton = (Button)findViewById(R.id.share_cancel);
      this.clearButton.setOnClickListener( new View.OnClickListener() {
         public void onClick(View v) {
            clearPost();
         }
      });
      
      ((ImageButton)findViewById(R.id.share_photos)).setOnClickListener( new View.OnClickListener() {
         public void onClick(View v) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The chosen content URI comes back under `SELECT_PICTURE` and goes to `addPhoto`.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
         }
      });
      
      this.postButton = (Button)findViewById(R.id.share_post);
      this.postButton.setOnClickListener( new View.OnClickListener() {
         public void onClick(View v) {
            boolean hasComment = !StringHelper.isEmpty(commentEditText.getText().toString());
            boolean hasPhotos = (photos.size() > 0);
            // A post needs text, or at least one photo, or both.
            if (!hasComment && !hasPhotos) {
               final AlertDialog alertDialog = new AlertDialog.Builder(ActivityShare.this).create();
               alertDialog.setMessage("Nothing to post");
               alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) { }
                     });

               alertDialog.show();
               return;
            }
            // The text and the photo paths are copied at the moment of the tap, so later edits do
            // not affect the post being uploaded.
            final PostItem postItem = new PostItem(commentEditText.getText().toString(), getPhotos());
            final List<PostWork> posters = new ArrayList<PostWork>();
            if (TabSettings.items != null) {
               for (final Settings s: TabSettings.items) {
                  // Only settings that report both `isSM` and `isConfigured` add posters, and they
                  // are then cast to `SettingsSM`.
                  if (s.isSM() && s.isConfigured()) {
                     final SettingsSM sm = (SettingsSM)s;
                     sm.addPosters(posters);
                  }
               }
            }
            
            if (posters.isEmpty()) {
               final AlertDialog alertDialog = new AlertDialog.Builder(ActivityShare.this).create();
               alertDialog.setTitle(T.instance.lSMError);
               alertDialog.setMessage(T.instance.lSMMustConfigureSomething);
               alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) { 
                     // OK opens the settings tab when one exists, so the user can configure an
                     // account.
                     if (AbstractTab.tabSettings != null) {
                        AbstractTab.tabSettings.startActivity(ActivityShare.this);
                     }
                  }
                });

               alertDialog.show();
               return;
            }

            // A second tap while a dialog is already showing reuses it instead of stacking
            // another.
            if (progressDialog == null) {
               progressDialog = ProgressDialog.show(ActivityShare.this, "Working...", "Uploading", true, false);
            }
            
            
            (new Uploader()).execute(posters, postItem);
            
         }
      });
      
      this.commentEditText.addTextChangedListener(new CharCounter());
      
      
   }
   
   /**
    * Returns the paths in the order the photos were attached.
    */
   protected List<String> getPhotos() {
      List<String> rvs = new ArrayList<String>();
      for (final Photo p: photos) {
         rvs.add(p.photoPath);
      }
      return rvs;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      LogHelper.debug(ActivityShare.this, "........ On activity result requestCode = " + requestCode);
      LogHelper.debug(ActivityShare.this, "........ On activity result resultCode = " + resultCode);
      // Cancelled or failed results are ignored.
      if (resultCode == RESULT_OK) {
         if (requestCode == SELECT_PICTURE) {
            addPhoto(data.getData());
         }
         else if (requestCode == CAMERA_RESULT) {
            String path = null;
            Bitmap bnp = (Bitmap)data.getExtras().get("data");
            // Used as both the title and the description of the stored image, for example "News"
            // plus "12345" gives "News12345".
            String suffix = AbstractApp.instance.getDestinationTitle() + Long.toString(System.currentTimeMillis());
            // Stores the camera bitmap in the media store and returns its content URI as a string,
            // which `addPhoto` then resolves back to a file path.
            path = MediaStore.Images.Media.insertImage(getContentResolver(), bnp, suffix, suffix);
            addPhoto(Uri.parse(path));
         }
      }
   }
   
   public void addPhoto(Uri photoSelectedUri) {
      
      // At this point `photos.size()` equals `MAX_PHOTOS`, so the message shows the limit.
      if (photos.size() >= MAX_PHOTOS) {
         final AlertDialog alertDialog = new AlertDialog.Builder(ActivityShare.this).create();
         alertDialog.setTitle(T.instance.lSMError);
         alertDialog.setMessage(String.format(T.instance.lsSMTooManyPhotos, photos.size()));
         alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) { }
                  });

         alertDialog.show();
         return;
      }
        
      String photoSelectedPath = getPath(photoSelectedUri);
      // A URI with no file path in the media store is dropped silently.
      if (photoSelectedPath == null) return;
        
      Bitmap b = loadBitmapScaled(new File(photoSelectedPath));
      

      ImageButton imageButton = new ImageButton(this);
      imageButton.setImageBitmap(b);
      
      imageButton.setOnClickListener( new View.OnClickListener() {
         public void onClick(View v) {
            for (Photo p: photos) {
               // Returns immediately after removing, so the loop never continues over the list it
               // just changed.
               if (p.ib.equals(v)) {
                  attachedPhotosAdapter.remove(p.ib);
                  photos.remove(p);
                  attachedPhotosAdapter.notifyDataSetChanged();
                  return;
               }
            }
         }
      });
      this.photos.add(new Photo(imageButton, photoSelectedPath, photoSelectedUri));
      this.attachedPhotosAdapter.add(imageButton);
      this.attachedPhotosAdapter.notifyDataSetChanged();
   }
   
   /**
    * Decodes the file twice: first to read only its size, then at a power-of-two sample size. For
    * a 1000x800 image, the loop halves to 500x400, 250x200 and 125x100 (scale 8) and stops because
    * 62x50 falls below 60. Returns null if the file cannot be opened.
    */
   private Bitmap loadBitmapScaled(File f) {
      try {
         //Decode image size
         BitmapFactory.Options o = new BitmapFactory.Options();
         int scale = 1;
         o.inJustDecodeBounds = true;
         FileInputStream in = new FileInputStream(f);
         try {
            // With `inJustDecodeBounds` set, this only fills `outWidth` and `outHeight` and
            // allocates no pixels. If decoding fails, both are -1, the loop below never runs and
            // `scale` stays at 1.
            BitmapFactory.decodeStream(in, null, o);
         } finally {
            closeQuietly(in);
         }

         // halve while both sides stay at least 60 pixels
         int width = o.outWidth;
         int height = o.outHeight;
         while (width / 2 >= 60 && height / 2 >= 60) {
            width /= 2;
            height /= 2;
            scale *= 2;
         }

         //Decode with inSampleSize
         BitmapFactory.Options o2 = new BitmapFactory.Options();
         o2.inSampleSize = scale;
         // A new stream is needed because the first one was read and closed.
         FileInputStream in2 = new FileInputStream(f);
         try {
            return BitmapFactory.decodeStream(in2, null, o2);
         } finally {
            closeQuietly(in2);
         }

      } catch (FileNotFoundException e) {
         return null;
      }
   }

   /**
    * An error on close is ignored, so it cannot replace the decode result or the exception.
    */
   private static void closeQuietly(FileInputStream in) {
      try {
         in.close();
      } catch (IOException e) {
      }
   }
   

   /**
    * Returns the DATA column of the first row, or null if the Uri's provider has no such
    * column or no row. managedQuery ties the cursor to this activity's lifecycle.
    */
   public String getPath(Uri uri) {
       String[] projection = { MediaStore.Images.Media.DATA };
       Cursor cursor = managedQuery(uri, projection, null, null, null);
       if (cursor == null) return null;
       int column_index = cursor
       .getColumnIndex(MediaStore.Images.Media.DATA);
       // A negative index means the provider has no DATA column.
       if (column_index < 0 || !cursor.moveToFirst()) return null;
       return cursor.getString(column_index);
   }

   
   public void clearPostAndFinish() {
      // Called by `Uploader` after posting, so the next visit starts with an empty form.
      clearPost();
      finish();
   }
   
   /**
    * Empties both photo lists together. Setting the text to empty also fires `CharCounter`, which
    * resets the counter to 140.
    */
   public void clearPost() {
      commentEditText.setText("");
      for (final Photo p: photos) {
         attachedPhotosAdapter.remove(p.ib);
      }
      attachedPhotosAdapter.notifyDataSetChanged();
      photos.clear();
   }

   
    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        
        // `Uploader.onPostExecute` treats null `commentEditText` or `photos` as a sign that this
        // activity is gone and skips `clearPostAndFinish`.
        commentEditText = null;
        charCountTextView = null;
        postButton = null;
        clearButton = null;
        cameraButton = null;
        // Dismissing and dropping the static reference stops it from outliving this activity's window.
        if (progressDialog != null) {
           progressDialog.dismiss();
           progressDialog = null;
        }
        attachedPhotos = null;
        photos = null;
        
        System.gc();
        super.onDestroy();
    }

    
    @Override
    public void onResume() {
        super.onResume();
        
        // Closes this screen on resume when `AbstractTab` reports a pending tab navigation.
        if (AbstractTab.hasNavigateToTab()) {
           finish();
        }
        
        
    }
 
    
    /**
     * `execute` must receive the poster list first and the `PostItem` second. Each poster is
     * published as progress before it runs.
     */
    private class Uploader extends AsyncTask<Object, PostWork, Void> {

       @Override
       protected Void doInBackground(final Object... params) {
          LogHelper.debug(true, ActivityShare.class, "ActivityShare.Uploader.run", "start");
          @SuppressWarnings("unchecked")
          final List<PostWork> posters = (List<PostWork>)params[0];
          final PostItem item = (PostItem)params[1];
          for (final PostWork poster: posters) {
             // Only posters that take this item post it (text alone to the wall, photos to the album).
             if (!poster.canPost(item)) continue;
             this.publishProgress(poster);
             // Posters run one after another on this single background thread, so the progress
             // text always names the one currently in progress.
             poster.post(item);
          }
          LogHelper.debug(true, ImageManager.class, "ActivityShare.Uploader.run", "finished");
          return null;
       }
       
       @Override
       protected void onProgressUpdate(final PostWork... poster) {
          final String s = String.valueOf(poster[0]);
          LogHelper.debug(true, ActivityShare.class, "ActivityShare.Uploader.DOING: " + s);
          // Runs on the UI thread and shows the poster's `toString` as the dialog text.
          if (progressDialog != null) progressDialog.setMessage(poster[0].toString());
       }

       @Override
       protected void onPostExecute(final Void v) {
          // Runs on the UI thread after every poster has returned. The dialog is dismissed first;
          // the post is cleared and the screen closed only if this activity has not been destroyed.
          if (progressDialog != null) {
             progressDialog.setMessage("All Done!");
             progressDialog.dismiss();
             progressDialog = null;
          }
          
          // Both fields are nulled in `onDestroy`, so this check keeps a finished upload from
          // touching a destroyed screen.
          if (commentEditText != null && photos != null) {
             clearPostAndFinish();
          }
       }

    }
}
