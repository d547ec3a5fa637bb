/*
 * Shows a downsampled preview of an image given by content URI, lets the user type a caption, and
 * posts both to a tour upload URL. onCreate reads the show id and image URI from the launch
 * extras, decodes the preview, and wires the upload button to UploadPhotoTask. The task shows the
 * non-cancelable progress dialog on the UI thread and sends a multipart request from a background
 * thread. It then dismisses the dialog, returns RESULT_OK with the launching intent to the caller,
 * and finishes.
 */
package com.zalralor.app_1588.tour;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.MultipartPostRequest;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.MoroButton;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TourPhotoPreviewUpload extends AbstractActivityII {

    public static final String TAG = TourPhotoPreviewUpload.class.getName();
    
    /**
     * Dialog id passed to showDialog and dismissDialog; onCreateDialog builds a dialog only for
     * this value.
     */
    private final static int DIALOG_UPLOADING = 1;
    
    private String id;
    private String imageUri;
    /**
     * Preview bitmap; it stays null if decoding fails, and the image view is then given null.
     */
    private Bitmap scaledBitmap;

    private ImageView imageView;
    private EditText captionTxt;
    private TextView captionLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_preview_upload);

        captionLabel = (TextView) findViewById(R.id.caption_label);
		captionLabel.setTextColor(ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR));
		
        captionTxt = (EditText) findViewById(R.id.caption);
        imageView = (ImageView) findViewById(R.id.photo);

        // These must be set before setPicture, which opens imageUri through the content resolver;
        // a missing or unparseable value ends in the logged exception path in getBitmap.
        id = extras.getString(IntentExtras.get("id"));
        imageUri = extras.getString(IntentExtras.get("imageUri"));
        setPicture();
        ViewBuilder.windowBackground(findViewById(R.id.content));
        configActionBar(getString(R.string.upload_photo));

        // Same view as captionLabel, now styled as a title by ViewBuilder.
        TextView caption = (TextView) findViewById(R.id.caption_label);
        ViewBuilder.titleText(caption, getString(R.string.add_a_caption));

        MoroButton uploadBtn = (MoroButton) findViewById(R.id.upload_button);
        ViewBuilder.button(uploadBtn, getString(R.string.upload_photo), new Runnable() {
            @Override
            public void run() {
                // A new task is created per tap, since an AsyncTask instance can be executed only
                // once.
                new UploadPhotoTask().execute();
            }
        });

    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialogPosting = null;
        // Any other id returns null, so no dialog is built for it.
        switch (id) {
            case DIALOG_UPLOADING:
                dialogPosting = new ProgressDialog(this);
                dialogPosting.setMessage(getResources().getString(com.zalralor.app_1588.R.string.uploading));
                dialogPosting.setIndeterminate(true);
                // Non-cancelable, so the user cannot dismiss it while the upload runs;
                // onPostExecute is what removes it.
                dialogPosting.setCancelable(false);
                break;
        }
        return dialogPosting;
    }

    private void setPicture() {
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        getBitmap();
        imageView.setImageBitmap(scaledBitmap);
    }
    
    private void getBitmap() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder keeps one pixel per n in each dimension and rounds non-power-of-two
            // values down, so 6 acts as 4 and a 4000x3000 photo decodes to 1000x750.
            options.inSampleSize = 6;

            AssetFileDescriptor fileDescriptor = getContentResolver().openAssetFileDescriptor(Uri.parse(imageUri), "r");
            Bitmap origBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            // Closed right after decoding, since the decoder has already read the image.
            fileDescriptor.close();
            
            scaledBitmap = GraphicsHelper.getScaledBitmap(origBitmap);
            // The rotated result replaces the scaled one; both steps go through GraphicsHelper
            // with a fixed 90-degree turn.
            scaledBitmap = GraphicsHelper.rotateBitmap(scaledBitmap, 90);

        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found", e);
        } catch (IOException e) {
            Log.e(TAG, "", e);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    private class UploadPhotoTask extends AsyncTask<Void, Void, MultipartPostRequest.ReturnCode> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            showDialog(DIALOG_UPLOADING);
        }

        @Override
        protected MultipartPostRequest.ReturnCode doInBackground(Void... nothing) {
            String url = confMan.getToursGoingUploadPhotoUrl(id);
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // The caption goes in the "body" field and the image file in the "image" part, both
            // read at upload time.
            params.add(new BasicNameValuePair("body", captionTxt.getText().toString()));
            MultipartPostRequest mpr = new MultipartPostRequest(url, params, Uri.parse(imageUri), "image");
            mpr.upload();


            return null;
        };

        @Override
        protected void onPostExecute(MultipartPostRequest.ReturnCode result) {
            //TODO handle return code
            dismissDialog(DIALOG_UPLOADING);
            MoroToast.makeText(R.string.image_uploaded_successfully, Toast.LENGTH_SHORT, MoroToast.BOTTOM);
            // Hands the launching intent back so the calling screen receives RESULT_OK.
            setResult(RESULT_OK, getIntent());
            finish();
        }

    }
}
