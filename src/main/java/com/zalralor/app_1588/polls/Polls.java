/*
 * Activity listing polls in an always-expanded grouped list under a flipper that cycles through
 * the polls' header images. getPolls requests the data, and the onDataReady and onDataError
 * callbacks post their UI work to the handler, where headers are reset, the flipper is rebuilt and
 * the list is filled. Tapping a row or a header image opens PollsDetail, and a POLL_SUBMITTED
 * result reloads everything. The flipper's three CView children are used in rotation: each fade-in
 * advances activeDataRowIdx and activeImageView and preloads the following header into the next
 * child.
 */
package com.zalralor.app_1588.polls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractExpandableListActivity;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class Polls extends AbstractExpandableListActivity{
    public static final String TAG = Polls.class.getName();
    /**
     * Name given to the BitmapManager that loads the header images.
     */
    private static final String HEADER_FLIPPER = "Polls ViewFlipper";
    
    private PollsListAdapter listAdapter;
    /**
     * Set by dataReady; CView.onAnimationStart also reads and sets it to skip one flipper advance
     * on Honeycomb and later.
     */
    private boolean initialized;
    private ViewFlipper flipper;
    private CView imageView1;
    private CView imageView2;
    private CView imageView3;
    /**
     * The child showing the header at activeDataRowIdx; prepareNextView loads into the child after
     * it.
     */
    private CView activeImageView;
    private int activeDataRowIdx;
    /**
     * True only for two or more headers; with a single header the first image is shown without
     * flipping.
     */
    private boolean shouldFlip;
    private final List<DataRow> headers = new ArrayList<>();
    private BitmapManager bitmapMgr;
    /**
     * True for 1000 ms after each onResume; fade-ins that start in that window do not advance the
     * flipper state.
     */
    private boolean isResuming;
    private RelativeLayout progress;
    
    private final Runnable dataReady = new Runnable() {
        @Override public void run() {
            // Every group is expanded, and because group taps are consumed the list stays fully
            // open.
            listAdapter.setItems(items);
            
            ExpandableListView lv = getExpandableListView();
            for (int i = 0; i < items.size(); i++) {
                lv.expandGroup(i);
            }
            
            progress.setVisibility(View.GONE);
            initialized = true;
        }
    };
    
    private final Runnable error = new Runnable() {
        @Override public void run() {
            progress.setVisibility(View.GONE);
        }
    };
    
    private final Runnable initFlipper = new Runnable() {
        @Override public void run() {
            Log.d(TAG, "init flipper");
            // Old children are removed so that a reload does not stack a second set of image
            // views; the BitmapManager is created once and reused.
            flipper.removeAllViews();
            if (bitmapMgr == null) {
                bitmapMgr = new BitmapManager(HEADER_FLIPPER);
            }
            
            createImageViews();
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.polls);
        
        configActionBar();
        
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        
        progress = (RelativeLayout)findViewById(R.id.progress_component_large);

        flipper = (ViewFlipper)findViewById(R.id.flipper);
        
        Animation anim = Anims.newFadeIn();
        anim.setDetachWallpaper(true);
        flipper.setInAnimation(anim);
        
        anim = Anims.newFadeOut();
        anim.setDetachWallpaper(true);
        flipper.setOutAnimation(anim);
        
        flipper.setAnimateFirstView(false);
        flipper.setAutoStart(false);
        // With autoStart off, flipping begins only when setFirst's first image has loaded; after
        // that a new header fades in every 5000 ms.
        flipper.setFlipInterval(5000);
        
        listAdapter = new PollsListAdapter(this);
        listAdapter.setListHasBackground(hasBackgroundImage());
        
        ExpandableListView lv = getExpandableListView();
        ViewBuilder.expandableListView(lv, listAdapter, this, hasBackgroundImage(), true);
        
        lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                return true;
            }
        });
        
        getPolls();
    }
    
    private void getPolls() {
        progress.setVisibility(View.VISIBLE);
        // The request reports back through onDataReady or onDataError.
        serviceUrl = confMan.getPollsUrl(categoryId);
        
        DataAccess manager = DataAccess.newInstance();
        manager.getData(serviceUrl, "Polls", this);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so a POLL_SUBMITTED result from any request reloads the
        // polls.
        if (resultCode == ResultCodes.POLL_SUBMITTED) {
            getPolls();
        }
    }
    
    @Override
    public void onDataError(Exception e) {
        // Only hides the progress overlay; the list keeps its previous contents.
        handler.post(error);
    }
    
    @Override
    public void onDataReady(Object data) {
        PollsModel pollsModel = (PollsModel)data;
        // items is refilled here, and the adapter sees the new contents only when dataReady calls
        // setItems.
        items.clear();
        items.putAll(pollsModel.buildGroupedData(R.string.K_PAST));
        final List<DataRow> newHeaders = pollsModel.getHeaders();
        
        // With no headers, the previous headers and flipper stay as they are. Otherwise the header
        // reset is posted ahead of dataReady: it restarts at index 0 and rebuilds the flipper.
        if (!newHeaders.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    headers.clear();
                    activeDataRowIdx = 0;
                    headers.addAll(newHeaders);
                    shouldFlip = headers.size() > 1;
                    initFlipper.run();
                }
            });
        }
        
        handler.post(dataReady);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        Object group = listAdapter.getGroup(groupPosition);
        // The adapter's group object is the key into items, and the child position indexes that
        // group's row list.
        DataRow row = items.get(group).get(childPosition);
        viewDetail(row);
        
        return true;
    }
    
    private void viewDetail(DataRow row) {
        Intent intent = new Intent(context, PollsDetail.class);
        // The poll's id, type and title are passed, and the activity is started for a result so
        // that POLL_SUBMITTED reaches onActivityResult.
        intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_ID));
        intent.putExtra(IntentExtras.get("type"), row.getValue(R.string.K_TYPE));
        intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_TITLE));
        startActivityForResult(intent, RequestCodes.POLL);
    }

    @Override
    protected String getBackgroundImageUrl() {
        return ThemeManager.get().getBackgroundUrl(R.string.K_POLLS_BG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResuming = true;
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                isResuming = false;
            } 
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmapMgr != null) {
            // bitmapMgr stays null if no headers ever arrived.
            bitmapMgr.destroy();
        }
    }
    
    private void createImageViews() {
        imageView1 = new CView(this);
        int width = LinearLayout.LayoutParams.FILL_PARENT;
        int height = Utils.getPreviewAvatarHeight(0.27f);
        flipper.addView(imageView1, new FrameLayout.LayoutParams(width, height));
        
        imageView2 = new CView(this);
        flipper.addView(imageView2, new FrameLayout.LayoutParams(width, height));
        
        imageView3 = new CView(this);
        flipper.addView(imageView3, new FrameLayout.LayoutParams(width, height));
        
        setFirst();
    }
    
    private void setFirst() {
        // headers is not empty here, because initFlipper runs only from the onDataReady branch
        // that checked it.
        final DataRow row = headers.get(0);
        String url = getHeaderImage(row);
        this.activeImageView = imageView1;
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewDetail(row);
            }
        });
        
        BitmapManager.Parameters p = new BitmapManager.Parameters(url, imageView1);
        p.scaleType = ImageView.ScaleType.CENTER_CROP;
        p.ensureVisibility = false;
        // Once the first image has loaded, flipping starts and header 1 is preloaded into
        // imageView2; the flipper becomes visible even when there is nothing to flip.
        p.imageFinished = new Runnable() {
            @Override public void run() {
                if (shouldFlip) {
                    flipper.startFlipping();
                    prepareNextView(headers.get(getNextIndex()));
                }
                flipper.setVisibility(View.VISIBLE);
            }
        };
        bitmapMgr.loadBitmap(p);
    }
    
    private void prepareNextView(final DataRow row) {
        CView next = null;
        // Views rotate imageView1, imageView2, imageView3 and back to imageView1, the same order
        // in which they were added to the flipper.
        if (this.activeImageView == imageView1) {
            next = imageView2;
        } else if (this.activeImageView == imageView2) {
            next = imageView3;
        } else if (this.activeImageView == imageView3) {
            next = imageView1;
        }
        
        // The old bitmap is cleared so that the previous header's image is not shown if this view
        // fades in before its new load completes.
        next.setImageBitmap(null);
        next.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewDetail(row);
            }
        });
        
        String url = getHeaderImage(row);
        BitmapManager.Parameters p = new BitmapManager.Parameters(url, next);
        p.ensureVisibility = false;
        p.scaleType = ImageView.ScaleType.CENTER_CROP;
        bitmapMgr.loadBitmap(p);
    }
    
    private String getHeaderImage(DataRow row) {
        // Returns the K_ONE_X URL under the header image's K_URLS child, or null when either child
        // is missing.
        DataRow image = row.getChild(R.string.K_HEADER_IMAGE);
        if (image != null) {
            DataRow urls = image.getChild(R.string.K_URLS);
            if (urls != null) {
                return urls.getValue(R.string.K_ONE_X);
            }
        }
        
        return null;
    }
    
    private int getNextIndex() {
        // Wraps after the last header: with three headers, index 2 is followed by 0, and with one
        // header the next index is always 0.
        if (activeDataRowIdx == headers.size() - 1) {
            return 0;
        }
        
        return activeDataRowIdx + 1;
    }
    
    private void setActiveIndex() {
        // Uses the same wrap as getNextIndex, so after this call activeDataRowIdx equals what
        // getNextIndex returned just before it.
        if (activeDataRowIdx < headers.size() - 1) {
            activeDataRowIdx++;
        } else {
            activeDataRowIdx = 0;
        }
    }
    
    private void setActiveImageView() {
        // Follows the same rotation as prepareNextView, so the child that was just preloaded
        // becomes active.
        if (activeImageView == imageView1) {
            activeImageView = imageView2;
        } else if (activeImageView == imageView2) {
            activeImageView = imageView3;
        } else if (activeImageView == imageView3) {
            activeImageView = imageView1;
        }
    }
    
    @Override
    protected String getShareType() {
        return "poll";
    }
    
    private class CView extends ImageView {
        public CView(Context context) {
            super(context);
        }

        @Override
        protected void onAnimationStart() {
            // The flipper gives every incoming child the same in-animation object, so this
            // identity check reacts only to the view that is fading in.
            if (getAnimation() == flipper.getInAnimation() && !isResuming) {
                // On Honeycomb and later, the first fade-in after initialization does not advance the flipper
                if (!initialized && Versions.minHoneycomb()) {
                    initialized = true;
                    super.onAnimationStart();
                    return;
                }
                
                // With two headers, the first advance moves the index from 0 to 1 and makes
                // imageView2 active, then loads header 0 into imageView3 for the next flip.
                setActiveIndex();
                setActiveImageView();
                prepareNextView(headers.get(getNextIndex()));
            }
            super.onAnimationStart();
        }
    }
}
