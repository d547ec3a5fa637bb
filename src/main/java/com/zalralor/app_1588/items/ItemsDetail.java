/*
 * Shows the detail screen for one item. onCreate binds the header, avatar and progress views, then
 * calls getDetail, which requests the item's data from a URL built from itemId and passes this
 * activity as the callback. onDataReady stores the returned ItemsModel and its first row, then
 * posts itemReady to the handler. itemReady fills the header, title, subtitle and avatar, and
 * builds the tabs last. The Info tab's fragment reads the model's extras back through getExtras,
 * so the model must be stored before createTabs runs.
 */
package com.zalralor.app_1588.items;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.ImageDetail;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractDetailActivity;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressView;
import com.zalralor.views.TabView;

import java.util.List;

public class ItemsDetail extends AbstractDetailActivity {
    
	public static final String TAG = ItemsDetail.class.getName();
	/**
	 * Created in onCreate before the superclass setup, and used by itemReady to load the header
	 * image into headerImage.
	 */
	private BitmapManager bitmapMgr;
    private ImageView headerImage;
    private TextView titleTxt;
    private TextView subTitleTxt;
    /**
     * Whether the header image is currently shown. It starts false and stays false when the item
     * has no header image, so avatar taps then open the image screen straight away.
     */
    private boolean headerVisible = false;
    
    private ItemsModel model;
    private DataRow   item;
    private String description;
    private String subtext;
    private String headerUrl;
    private int itemType;
    
    private final int COMMENT_TAB = 1;
    
    /**
     * Runs on the handler after onDataReady has set item and model. It reads every field it needs
     * from that row and ends by building the tabs, so the Info tab never exists before the data
     * does.
     */
    private Runnable itemReady = new Runnable() {
        @Override
        public void run() {
        	title = item.getValue(R.string.K_TITLE);
        	subtext = item.getValue(R.string.K_SUBTEXT);
        	description = item.getValue(R.string.K_DESCRIPTION);
        	
        	headerUrl = item.getValue(R.string.K_HEADER_IMAGE);
        	
        	header.setBackgroundColor( ThemeManager.get().getHeaderColor() );
        	
        	initBackground();
        	// With no header image URL, the header keeps only its background colour and gets no
        	// click listener.
        	if (!Utils.isEmpty(headerUrl)) {
        		headerImage.setVisibility(View.VISIBLE);
        		
        		BitmapManager.Parameters parameters = new BitmapManager.Parameters(headerUrl,headerImage);
        		parameters.scaleType = ImageView.ScaleType.CENTER_CROP;
        		bitmapMgr.loadBitmap( parameters );
        		
        		// Both fades last 500 ms and keep their end state, so the image stays hidden after
        		// the fade-out until the next fade-in.
        		final Animation fadeOut = Anims.newFadeOut();
        		fadeOut.setDuration(500);
        		fadeOut.setFillAfter(true);

        		final Animation fadeIn = Anims.newFadeIn();
        		fadeIn.setDuration(500);
        		fadeIn.setFillAfter(true);
        		
        		// tapping the header toggles the header image
        		headerVisible = true;
        		header.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (headerVisible)
							headerImage.startAnimation(fadeOut);
						else
							headerImage.startAnimation(fadeIn);
						headerVisible = !headerVisible;
					}
        		});
        		
        	} 
            titleTxt = (TextView) findViewById(R.id.title);
            titleTxt.setText(title);

            subTitleTxt = (TextView) findViewById(R.id.subtitle);
        	subTitleTxt.setTextColor(Color.GRAY);
            // The subtitle is removed from the layout, not just left blank, when the row has no
            // subtext.
            if (!Utils.isEmpty(subtext)) {
            	subTitleTxt.setText(subtext);
            }
            else {
            	subTitleTxt.setVisibility(View.GONE);
            }

            imageUrl = item.getValue(R.string.K_IMG);
            // With no avatar image, the whole avatar wrapper is hidden and no click listener is
            // set.
            if (!Utils.isEmpty(imageUrl)) {
				new GetBorderedAvatarTask().execute(imageUrl);
				borderedAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While the header image is showing, the first avatar tap only fades it
						// out through the header's own listener, and a second tap opens the full
						// image. For an item without a header image, headerVisible is false, so
						// the first tap opens it.
						if (!headerVisible) {
							Intent intent = new Intent(context, ImageDetail.class);
							intent.putExtra(IntentExtras.get("thumbnail"), imageUrl);
							intent.putExtra(IntentExtras.get("id"), "");
							intent.putExtra(IntentExtras.get("title"), title);
							startActivity(intent);
						}
						else {
							header.performClick();
						}
					}
				});
				
				borderedAvatarShadow.setBackgroundResource(R.drawable.shadow_bottom);
				
			} else {
				borderedAvatarWrapper.setVisibility(View.GONE);
			}
            
            // The share title and the tabs are set last, once title and description have been read
            // from the row.
            shareClickListener.setShareTitle(title);
            createTabs();
        }//eomthd: run      
    };//eo: itemReady
    
    public ItemsDetail() {
        // commentType is a superclass field; it is fixed to "item" when the activity is
        // constructed, before onCreate runs.
        commentType = "item";
    }
    
    @Override
	public void onCreate(Bundle bundle) {
		// Assigned before super.onCreate so the manager already exists while the superclass setup
		// runs.
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
        super.onCreate(bundle);
        setContentView(R.layout.items_detail);
        configActionBar();
        
        ViewBuilder.windowBackground( findViewById(R.id.window_container) );
        
        header = (LinearLayout) findViewById(R.id.header_container);
        headerImage = (ImageView) findViewById(R.id.header_image);
                
        initBorderedAvatar();
        
        progress = (ProgressView) findViewById(R.id.progress_component_large);
        
        // Read here and again in onCreateOptionsMenu; createTabs forwards this value to the Info
        // tab.
        itemType = extras.getInt(IntentExtras.get("itemType"));
        
        super.initTabHost();
        
        // Starts the load. The views above must already be bound, because itemReady uses them when
        // the data arrives.
        getDetail();
    }//eomthd: onCreate
    
    
    @Override
    protected void getDetail() {
        // Shown here and hidden again at the end of createTabs, once the tabs exist.
        progress.setVisibility(View.VISIBLE);
        serviceUrl = confMan.getItemsDetailUrl( itemId );
		DataAccess.newInstance()
			.getData(serviceUrl, "ItemsDetail", this);
    }//eomthd: getDetail

    
    private void createTabs() {
    	ViewBuilder.tabView(mTabHost.getTabWidget());
    	// Existing tabs are cleared first, so a repeated call does not add a second Info tab.
    	mTabsAdapter.clearTabs();
        Bundle bundle = new Bundle();
        // This bundle becomes the Info fragment's extras; ItemsInfo reads the description from it
        // in onAttach.
        bundle.putBoolean(IntentExtras.get("hasBackground"), hasBackgroundImage());
        bundle.putString(IntentExtras.get("description"), description);
        bundle.putString(IntentExtras.get("title"), description);
        bundle.putInt(IntentExtras.get("itemType"), itemType);
        TabHost.TabSpec spec;
        TabView tabView = new TabView(this);
        String label = getString(R.string.info);
        tabView.init(label);
        spec = mTabHost.newTabSpec(label).setIndicator(tabView);
        mTabsAdapter.addTab( spec, ItemsInfo.class, bundle );

        // The comments tab is added only when the social flag is on, and always after the Info
        // tab.
        if( Debug.SOCIAL_ENABLED )
        	createCommentsTab(COMMENT_TAB);
        
        progress.setVisibility(View.GONE);

    }//eomthd: createTabs

    @Override
    protected String getBackgroundImageUrl() {
        return ThemeManager.get().getBackgroundUrl( R.string.K_MORE_BG);
    }
    
    @Override
    protected void handleConfigurationChange() {
        setBorderedAvatarPadding();
        // Re-applies the avatar padding, then reloads the avatar from the URL that itemReady
        // stored.
        new GetBorderedAvatarTask().execute(imageUrl);
    }

    protected List<DataRow> getExtras() {
        // Called by the Info fragment. model is set in onDataReady, which runs before createTabs
        // adds that fragment.
        return model.getExtras();
    }
    
    @Override
    public void onDataReady(Object data) {
        // The data is cast to ItemsModel and only its first row is shown. The view work is posted
        // to the handler rather than done inside this callback.
        model = (ItemsModel) data;
        item = model.getFirst();
        handler.post(itemReady);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	itemType = extras.getInt(IntentExtras.get("itemType"));
		controller = extras.getString( IntentExtras.get("controller") );
    	// A controller passed in the intent always wins. Otherwise the default follows itemType:
    	// for example, itemType 5 with no controller extra gives "SpeakersDetailViewController",
    	// while 1 or any unlisted type gives "ItemDetailViewController".
    	switch (itemType) {
		case 1:
		    controller = Utils.isEmpty(controller) ? "ItemDetailViewController"   : controller;
			break;
		case 5:
	    	controller = Utils.isEmpty(controller) ? "SpeakersDetailViewController"   : controller;
			break;
		case 6:
			controller = Utils.isEmpty(controller) ? "DirectoryDetailViewController" : controller;
			break;
		default:
			controller = Utils.isEmpty(controller) ? "ItemDetailViewController"      : controller;
			break;
		}//eoswitch
    	return super.onCreateOptionsMenu(menu);
    }//eomthd: onCreateOptionsMenu

	@Override
	protected String getShareType() {
		return "item"; 
	}
}//eoc
