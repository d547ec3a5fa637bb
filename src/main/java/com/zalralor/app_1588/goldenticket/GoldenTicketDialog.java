/*
 * Shows a golden ticket reward in a themed dialog and collects an email address to claim it. init
 * fills the layout from a DataRow and loads an optional image on a worker thread, which hands the
 * scaled bitmap to a main-looper handler. The action button validates the email, posts it from a
 * worker thread, launches the reward URL if there is one, then closes. The close button first
 * sends a tracking GET through an AsyncTask and dismisses only when it returns. After dismissal
 * the recycle runnable recycles the shown bitmap and nulls the view references, so nothing should
 * touch those views after closing.
 */
package com.zalralor.app_1588.goldenticket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Validator;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Dialog to display a golden ticket prize
 */
class GoldenTicketDialog extends Dialog
{
    static final String TAG = GoldenTicketDialog.class.getName();
    
    /**
     * Base dialog size before device conversion; GoldenTicketModel reads the same pair to pick the
     * requested image size, so both sides scale images to the same maximum width.
     */
    static final int DIALOG_WIDTH = 250;
    static final int DIALOG_HEIGHT = 370;
    
    private DataRow dataRow;
    /**
     * Bound to the main looper so runnables posted from the image thread and the submit thread run
     * on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    
    private RelativeLayout windowContainer;
    private Button closeButton;
    private ImageView image;
    private EditText email;
    private MoroButton actionButton;
    /**
     * Written by the image thread and read by imageReady on the main thread, which runs only after
     * the handler post.
     */
    private Bitmap bitmap;
    private Activity activity;
    /**
     * Ticket ID taken from the row in init and used to build both the tracking URL and the email
     * post URL.
     */
    private String id;
    
    /**
     * Create a new instance 
     * @param context
     * @param theme
     */
    GoldenTicketDialog(Context context, int theme) {
        super(context, theme);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
    } // end constructor
    
    /**
     * Initialize the dialog
     * @param dataRow data of the golden ticket
     */
    void init(DataRow dataRow) {
        setContentView(R.layout.golden_ticket);
        ViewBuilder.dialogDimBehind(this);
        
        // With a null row the layout is still set, but no fields, texts or listeners are wired.
        if (dataRow != null) {
            windowContainer = (RelativeLayout) findViewById(R.id.window_container);
            closeButton = (Button) findViewById(R.id.close_button); 
            
            this.dataRow = dataRow;
            this.id = this.dataRow.getValue(R.string.K_ID);
            createBackgroundAndImage();
            createTextViews();
            // Runs after closeButton is found; the hit-rect work itself is deferred until after
            // layout.
            setTouchDelegate();
            createButtons();
            setCanceledOnTouchOutside(false);
            getWindow().getAttributes().y = -20; // nudge up a little for better fit
        } // end if
    } // end init()
    
    /**
     * Resize the touch area of the close button when the view has completed its render phase
     */
    private void setTouchDelegate() {
        // Posting delays the work until after the first layout pass; before that getHitRect would
        // return an empty rect.
        windowContainer.post(new Runnable() {
            @Override
            public void run()
            {
                Rect delegateArea = new Rect();
                closeButton.getHitRect(delegateArea);

                // The same padding is added on every side, so the touch area grows by twice the
                // padding in both width and height; touches still reach the delegate only inside
                // the parent's bounds.
                int padding = Utils.pix(200);
                
                delegateArea.top -= padding;
                delegateArea.bottom += padding;
                delegateArea.left -= padding;
                delegateArea.right += padding;

                TouchDelegate expandedArea = new TouchDelegate(delegateArea, closeButton);
                
                // Only a View parent can hold a TouchDelegate; a non-View ViewParent leaves the
                // button's touch area unchanged.
                if (View.class.isInstance(closeButton.getParent())) {
                    ((View) closeButton.getParent()).setTouchDelegate(expandedArea);
                }
            }
            
        });
    } // end setTouchDelegate()
    
    /**
     * Create the background for the dialog and a ImageView to hold the image
     */
    private void createBackgroundAndImage() 
    {
        ViewGroup.LayoutParams lp = windowContainer.getLayoutParams();
        Point dimensions = new Point(DIALOG_WIDTH, DIALOG_HEIGHT);
        // The base size is converted for the device, then passed through Utils.pix to get the
        // container width in pixels.
        dimensions = Utils.deviceSizeConversion(dimensions);
        
        final int windowContainerWidth = Utils.pix(dimensions.x);
        
        lp.width = windowContainerWidth;
        windowContainer.setBackgroundDrawable(GoldenTicketHelper.newGoldenTicketBackground());
        
        // With no URL the image field stays null, so imageReady and recycle both skip it.
        final String url = dataRow.getValue(R.string.K_IMAGE_URL);
        
        // load image if there is one
        if ( ! Utils.isEmpty(url)) {
            image = (ImageView) findViewById(R.id.reward_image);
            image.setVisibility(View.VISIBLE);
            
            // The image fetch runs on a worker thread to keep it off the UI thread.
            Thread imageThread = ThreadFactory.newThread(new Runnable() {
                @Override
                public void run() {
                    bitmap = ImageAccess.get().getImage(url);
                    
                    // A failed fetch leaves the ImageView visible but without a bitmap.
                    if (bitmap == null) {
                        return;
                    } // end if
                    
                    // resize bitmap if it's too big for the dialog
                    int maxWidth = windowContainerWidth - Utils.pix(40);
                    // maxWidth leaves Utils.pix(40) of margin inside the container.
                    int bitmapWidth = bitmap.getWidth();
                    
                    if (bitmapWidth > maxWidth) {
                        int bitmapHeight = bitmap.getHeight();
                        // Height keeps the aspect ratio, truncated by integer division: an 800x600
                        // bitmap with maxWidth 400 becomes 400x300.
                        int maxHeight = bitmapHeight * maxWidth / bitmapWidth;
                        
                        bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
                    } // end if
                    
                    // The bitmap is handed back to the main thread, because views may be set only
                    // there.
                    handler.post(imageReady);
                } // end run()
            }, Strings.build(TAG, "createFrameAndImage()"));
            
            imageThread.start();
        } // end if
    } // end createBackgroundAndImage()
    
    /**
     * Create the text for the dialog
     */
    private void createTextViews() 
    {
        TextView textView = (TextView) findViewById(R.id.reward_title);
        ViewBuilder.titleTextLarge(textView, dataRow.getValue(R.string.K_REWARD_TITLE));
        textView.setTextColor(ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR));
        
        textView = (TextView) findViewById(R.id.reward_body);
        ViewBuilder.bodyText(textView, dataRow.getValue(R.string.K_REWARD_BODY));
        // Adds 5 pixels of extra spacing between lines while keeping the multiplier at 1.
        textView.setLineSpacing(5, 1);
        
        TextView label = (TextView) findViewById(R.id.email_label);
        ViewBuilder.titleText(label, this.activity.getString(R.string.your_email_address));
        textView.setTextColor(ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR));
        
        this.email = (EditText) findViewById(R.id.email);
        // The field is prefilled with the device's primary email, and the user may edit it.
        ViewBuilder.bodyText(this.email, Utils.getPrimaryEmail());
        this.email.setBackgroundDrawable(ThemeManager.FACTORY.newBeveledMediaBox());
    } // end createTextViews();
    
    /**
     * Wires the close button to tracking-then-close and sets up the action button, whose caption
     * falls back to R.string.collect when K_CAPTION is empty.
     */
    private void createButtons() 
    {
        this.closeButton.setBackgroundDrawable(ThemeManager.BUTTON.newFlatCloseButtonStates());
        this.closeButton.setTextColor(ThemeManager.BUTTON.newTextColorStates());
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This source string is passed with the ticket ID into the tracking URL.
                trackActionAndClose("GoldenTicket-Dismissed");
            } // end onClick()
        }); // end setOnClickListener()
        
        this.actionButton = (MoroButton) findViewById(R.id.collect_reward_button);
        
        String caption = dataRow.getValue(R.string.K_CAPTION);
        
        if (Utils.isEmpty(caption)) {
            caption = this.activity.getString(R.string.collect);
        } // end if
        
        ViewBuilder.button(this.actionButton, caption, new Runnable() {
            @Override
            public void run() {
                // Posting makes sure execute reads the EditText on the main thread, whatever
                // thread ViewBuilder.button calls this from.
                handler.post(execute);
            }
        }); // end button()
    } // end createButtons()
    
    /* --- Runnables --------------------- */
    
    /**
     * Update the ImageView to the the image when it is ready
     */
    private Runnable imageReady = new Runnable() {
        @Override
        public void run()
        {
            // image is null when there was no URL; bitmap is null when the fetch failed.
            if (image != null && bitmap != null) {
                image.setImageBitmap(bitmap);
            } // end if
        } // end run()
    }; // end Runnable
    
    /**
     * Close the dialog
     */
    private Runnable close = new Runnable() {
        @Override
        public void run()
        {
            GoldenTicketDialog.this.dismiss();
            // Queued instead of run inline, so the views are released in a later main-thread
            // message after dismissal.
            handler.post(recycle);
        } // end run()
    }; // end Runnable
    
    private void trackActionAndClose(String src) {
        final String s = src;
        
        // The tracking GET runs in doInBackground; onPostExecute runs on the main thread and
        // closes whatever the response was.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params)
            {
                String url = ConfigManager.get().getTrackingUrl(s, id);
                HttpClient httpClient = HttpClient.get();
                return httpClient.makeHttpGetRequestGetString(url);
            } // end doInBackground

            @Override
            protected void onPostExecute(String result) {
                close.run();
            } // end onPostExecute()
        }.execute(); // end AsyncTask
    } // end trackActionAndClose()
    
    /**
     * Get the user's email address and submit it. Once the email address is submitted
     * use the data row's K_REWARD_URL value to launch into the corresponding activity
     */
    private Runnable execute = new Runnable() {
        @Override
        public void run()
        {
            // The address is trimmed before validation so the submitted value has no surrounding
            // whitespace.
            final String emailAddr = email.getText().toString().trim();
            final boolean validEmail = Validator.validateEmailAddress(emailAddr);
            
            if (validEmail) {
                submitAndLaunch(emailAddr);
            } else {
                // An invalid address only shows a toast, and the dialog stays open for another
                // try.
                handler.post(error);
            } // end if
        } // end run()

    }; // end Runnable
        
    /**
     * Post the user's email address and launch into the reward's corresponding activity 
     * @param emailAddr email address provided by the user
     */
    private void submitAndLaunch(final String emailAddr) 
    {
        // The post and the launch both run on this worker thread; only close is posted back to the
        // main thread.
        Thread t = ThreadFactory.newThread(new Runnable() {
            @Override
            public void run()
            {
                String url = ConfigManager.get().getGoldenTicketPostUrl(id);
                
                HttpClient httpClient = HttpClient.get();
                ArrayList<NameValuePair> nvp = new ArrayList<NameValuePair>();
                nvp.add(new BasicNameValuePair("email", emailAddr));
                
                // The post result is ignored, so the dialog proceeds to launch and close whether
                // or not the server accepted it.
                httpClient.postRequest(url, nvp);
                
                String launchUrl = dataRow.getValue(R.string.K_REWARD_URL);
                
                // With no reward URL the dialog just closes after the post.
                if ( ! Utils.isEmpty(launchUrl)) {
                	new LaunchActionHelper(activity, launchUrl, null).run();
                } // end if
                
                handler.post(close);
            }
        }, Strings.build(TAG, "->", "trackAction()"));
        
        t.start();
    } // end submitAndLaunch()
    
    private Runnable error = new Runnable() {
        @Override
        public void run()
        {
           MoroToast.makeText(R.string.error_invalid_email, 0);
        }
    };
    
    /**
     * Recycle resources
     */
    private Runnable recycle = new Runnable() {
        @Override
        public void run()
        {
            // Any exception in the recycle or the clears below, such as a drawable that is not a
            // BitmapDrawable, is logged, and the remaining statements in the try are skipped.
            try {
                if (image != null) {
                    ((BitmapDrawable) image.getDrawable()).getBitmap().recycle();
                } // end if
                
                // Clears the layered background so the container no longer holds it.
                windowContainer.setBackgroundDrawable(null);
                windowContainer = null;
                closeButton = null;
                actionButton = null;
                dataRow = null;
                
                Log.i(TAG, Strings.build("GoldenTicketDialog recycle() complete"));
            } catch (Exception e) {
                Log.e(TAG, "Exception on GoldenTicketDialog recycle()", e);
            } // end try/catch
        } // end run()
    }; // end Runnable
    
}
