/*
 * Starts a QR scan and acts on its result. The scan button shows a progress overlay, then asks
 * IntentIntegrator to launch a scanner. onActivityResult stores the request code, result code and
 * intent in fields, shows "locating content", and runs scanComplete two seconds later.
 * scanComplete reads those fields, parses the scan, and passes its contents to QRActivityStarter;
 * when nothing usable comes back, it hides the progress and shows a link-dead toast. The options
 * menu adds an info entry that opens QRHelp.
 */
package com.zalralor.app_1588.qrcodes;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.browserscanner.IntentIntegrator;
import com.zalralor.browserscanner.IntentResult;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.MoroButton;

/**
 * The Class QRLaunch.
 */
public class QRLaunch extends AbstractActivityII {
	
	public static final String 	TAG = QRLaunch.class.getName();
	
	/** The request code. */
	private int requestCode;
	
	/** The result code. */
	private int resultCode;
	
	/** The result intent. */
	private Intent resultIntent;
	
	/** The scan button. */
	private MoroButton scanButton;
	
	/** The progress text. */
	private TextView progressText;
	
	/** The progress. */
	private RelativeLayout progress;
	
	/**
	 * The Class OnInfoClickListener.
	 */
	private class OnInfoClickListener extends MoroActionListener {

		/**
		 * Instantiates a new on info click listener.
		 */
		public OnInfoClickListener() {
			super(QRLaunch.this);
		}

		/* (non-Javadoc)
		 * @see com.zalralor.useractions.MoroActionListener#execute()
		 */
		@Override
		public void execute() {
			// Opens the instructions list screen.
			Intent intent = new Intent(context, QRHelp.class);
			startActivity(intent);
		}
	}
	
	/**
	 * The Class ScanButtonRunnable.
	 */
	private class ScanButtonRunnable implements Runnable {
		
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			progressText.setText( R.string.loading );
			progress.setVisibility( View.VISIBLE );
			// The 10 ms delay lets the progress overlay be drawn before the scanner is started.
			handler.postDelayed( 
					new Runnable() {
						@Override
						public void run() {
							IntentIntegrator.initiateQRCodeScan( context, QRLaunch.this );
						}
					}, 10);
		}
	}
	
	/**
	 * Handles the scan result once it is available.
	 */
	private Runnable scanComplete = new Runnable() {
		
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			IntentResult scanResult = null;
			try {
				// This reads the fields that onActivityResult captured, so it is only meaningful
				// after that callback has run.
				scanResult = IntentIntegrator.parseActivityResult( requestCode, resultCode, resultIntent);
				// A null result or empty contents both count as a failed scan.
				if ( scanResult == null || Utils.isEmpty( scanResult.getContents() ) ) {
					linkDead( );
					return;
				}
				Log.i( TAG, Strings.build( "QR Scan Complete with contents: ", scanResult.getContents()) );
				QRActivityStarter activityStarter = new QRActivityStarter( QRLaunch.this, scanResult.getContents()); 
				// run starts an asynchronous task and returns at once, so the progress is hidden
				// before the resolved URL is launched.
				activityStarter.run();
				progress.setVisibility( View.GONE );
			} catch ( Exception e ) {
				Log.e( TAG, "", e);
				linkDead( );
			} 
		}
	};

	/* (non-Javadoc)
	 * @see com.zalralor.framework.AbstractActivityII#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_launch);
		configActionBar();
		ViewBuilder.windowBackground( findViewById( R.id.window_container ) );
		super.initBackground();
		// A semi-transparent backing is added behind the scroll view only when a background image
		// is present.
		if ( hasBackgroundImage() ) {
			findViewById( R.id.scrollview ).setBackgroundDrawable( ThemeManager.FACTORY.newSemiTransparentDrawable() );
		}

		ImageView qrImage = (ImageView ) findViewById( R.id.qrcode );
		qrImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BitmapDrawable bmp = (BitmapDrawable) getResources().getDrawable( R.drawable.qr_code );
        qrImage.setImageBitmap( GraphicsHelper.getRoundedCornerBitmap( bmp.getBitmap(), 4) );
        
		TextView qrTitle = (TextView) findViewById( R.id.qr_scan_title );
		ViewBuilder.titleTextLarge( qrTitle, getString( R.string.qr_scan_question ) );

		TextView desc = (TextView) findViewById( R.id.qr_instructions );
		ViewBuilder.bodyText( desc, getString( R.string.qr_scan_desc));
        
		scanButton = (MoroButton) findViewById( R.id.qr_scan_button );
		ViewBuilder.button( scanButton, getString(R.string.qr_scan_button), new ScanButtonRunnable());
		
		//show extra info row only if the info text is configured
		String infoText = confMan.getValue( R.string.K_QR_INFO_TEXT );
		// The dividers and info text stay hidden unless K_QR_INFO_TEXT has a non-empty value.
		if ( !Utils.isEmpty( infoText ) ) {
			RelativeLayout div = (RelativeLayout ) findViewById( R.id.divider_top );
			div.setBackgroundDrawable( listDivider );
			div.setVisibility( View.VISIBLE );

			div = (RelativeLayout ) findViewById( R.id.divider_bottom );
			div.setBackgroundDrawable( listDivider );
			div.setVisibility( View.VISIBLE );

			TextView qrInfo = (TextView) findViewById( R.id.qr_info );
			ViewBuilder.bodyText( qrInfo, infoText );
			qrInfo.setVisibility( View.VISIBLE );
		}
		
		//progress within activity ( while opening reader app )
        progress = (RelativeLayout ) findViewById(R.id.progress_component_large);
        // The overlay starts hidden; the scan button and onActivityResult show it.
        progress.setVisibility( View.GONE );
        progressText = (TextView ) findViewById(R.id.progress_text);
    }
	
	/* (non-Javadoc)
	 * @see com.zalralor.framework.AbstractActivityII#getBackgroundImageUrl()
	 */
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl( R.string.K_MORE_BG ); 
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult ( final int requestCode, final int resultCode, final Intent intent ) {
		// A result code of 0 is Activity.RESULT_CANCELED, so a cancelled scan skips the result
		// processing entirely.
		if ( resultCode != 0 ) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.resultIntent = intent;
			handler.post(
					new Runnable() {
						@Override
						public void run() {
							progressText.setText( R.string.locating_content );
							progress.setVisibility( View.VISIBLE );
						}
					});
			// scanComplete runs 2000 ms later and parses the stored result.
			handler.postDelayed( scanComplete, 2000 );
		}
	}
	
	/**
	 * Display error message and hide progress
	 */
	private void linkDead( ) {
		progress.setVisibility( View.GONE );
    	MoroToast.makeText( R.string.link_dead, Toast.LENGTH_LONG );
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The icon is looked up by resource name through MenuHelper.
		MoroMenuItem infoMI = new MoroMenuItem( getString(R.string.info), MenuHelper.getResId( "ab_info_icon" ), new OnInfoClickListener() );
		menuHelper.addMenuOption( menu, infoMI );
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// The progress overlay is hidden 2000 ms after pausing; INVISIBLE keeps its layout space,
		// unlike GONE.
		handler.postDelayed( 
				new Runnable() {
					@Override
					public void run() {
						progress.setVisibility( View.INVISIBLE );
					}
				}, 2000);
	}
}
