/*
 * Styles Android views, dialogs, windows and the action bar with colors, drawables and sizes taken
 * from ThemeManager, and wires optional click and touch handlers onto them. Nearly every method
 * takes an existing view, changes it in place and returns the same object, so calls can be nested
 * or chained. Text helpers turn a null string into an empty one, except tabText, which needs a
 * non-null string. Two methods fetch bitmaps with ImageAccess in an AsyncTask and apply them on
 * the UI thread when the task finishes. The italic serif font is loaded once when the class
 * initializes.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.coverflow.AbstractCoverFlowAdapter;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.events.OnDisabledExpandableGroupClickListener;
import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.MoroButton;

import java.text.Bidi;
import java.util.List;

/**
 * Utility class that manages appearance of various view components
 */
public final class ViewBuilder {

	public static final String TAG = ViewBuilder.class.getName();

	/**
	 * Loaded once from the app assets in the static initializer; infoText and timeAgoText apply it
	 * only when their italic flag is true and never reset the typeface otherwise, so a reused view
	 * keeps whatever face it had.
	 */
	public static Typeface DROID_SERIF_ITALIC;
	private static Handler handler = new Handler( Looper.getMainLooper() );

	static {
		handler = new Handler();
		// Runs on first use of the class and needs App.get() to be ready; if the font asset cannot
		// be loaded, class initialization fails and every method here becomes unusable.
		DROID_SERIF_ITALIC = Typeface.createFromAsset( App.get().getAssets(),
													  "fonts/DroidSerif-Italic.ttf" );
	}

	public static void setWindowFlags( Activity activity ) {

		ConfigManager confMan = ConfigManager.get();

		int notFull = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		// Passing the same value as flag and mask sets only this bit and leaves the window's other
		// flags as they were.
		activity.getWindow().setFlags( notFull, notFull );

		// A null ConfigManager falls into the portrait branch, so orientation is free to follow
		// the sensor only when a config exists and isCore() is false.
		if( confMan != null && ! confMan.isCore() ) {
			activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
		}
		else {
			activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
	}

	public static Dialog dialogDimBehind( Dialog dialog ) {
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 0.7 dims content behind the window by 70 percent; dimAmount has no visible effect until
		// FLAG_DIM_BEHIND is also set, which is done below.
		lp.dimAmount = 0.7f;
		window.setAttributes( lp );
		window.addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		// Returns the same dialog so the call can wrap a constructor or show() chain.
		return dialog;
	}

	/**
	 * Same dimming as dialogDimBehind, but for a bare Window such as an activity's own.
	 */
	public static void dimWindow( Window window ) {
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0.7f;
		window.setAttributes( lp );
		window.addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
	}

	/**
	 * Uses neither background nor padding; see the five-argument overload.
	 */
	public static ListView listView(
			ListView lv,
			final AbstractListAdapter adapter,
			AdapterView.OnItemClickListener listener ) {
		return listView( lv, adapter, listener, false, false );
	}

	public static ListView listView(
			ListView lv,
			final AbstractListAdapter adapter,
			AdapterView.OnItemClickListener listener,
			boolean hasBackground ) {
		return listView( lv, adapter, listener, hasBackground, false );
	}

	/**
	 * Applies the adapter and click handling, then the shared list styling; the transparent
	 * selector means row highlighting comes only from the state-list backgrounds set by
	 * listViewRow.
	 */
	public static ListView listView(
			ListView lv,
			final AbstractListAdapter adapter,
			AdapterView.OnItemClickListener listener,
			boolean hasBackground,
			boolean hasPadding ) {
		if(  adapter != null ) {
			lv.setAdapter( adapter );
		}

		// An explicit listener wins; otherwise the adapter itself serves as the item click
		// listener. With both null, any listener already on the view is left in place.
		if( listener != null ) {
			lv.setOnItemClickListener( listener );
		}
		else if( adapter != null ) {
			lv.setOnItemClickListener( adapter );
		}

		if( hasBackground ) {
			lv.setBackgroundDrawable( ThemeManager.FACTORY.newSemiTransparentDrawable() );
		}

		if( hasPadding ) {
			// The same Utils.pix(16) value is applied to all four sides, unlike
			// expandableListView, which pads only left and right.
			int padding = Utils.pix( 16 );
			lv.setPadding( padding, padding, padding, padding );
		}

		lv.setScrollBarStyle( ListView.SCROLLBARS_OUTSIDE_OVERLAY );
		lv.setDivider( ThemeManager.FACTORY.newDividerHorizontal() );
		lv.setDividerHeight( 1 );
		lv.setSmoothScrollbarEnabled( true );
		lv.setScrollbarFadingEnabled( true );
		lv.setVerticalFadingEdgeEnabled( false );
		lv.setSelector( ThemeManager.FACTORY.newTransparentDrawable() );

		return lv;
	}

	/**
	 * Returns the expandable list typed as ListView. Unlike listView, a null child listener does
	 * not fall back to the adapter.
	 */
	public static ListView expandableListView(
			ExpandableListView lv,
			final AbstractExpandableListAdapter adapter,
			ExpandableListView.OnChildClickListener listener,
			boolean hasBackground,
			boolean hasPadding) {
		if(  adapter != null ) {
			lv.setAdapter( adapter );
		}

		if( listener != null ) {
			lv.setOnChildClickListener( listener );
		}

		// One divider drawable instance is shared between group and child dividers so both look
		// identical.
		final Drawable divider = ThemeManager.FACTORY.newDividerHorizontal();
		lv.setDivider( divider );
		lv.setChildDivider( divider );
		lv.setDividerHeight( 1 );

		if( hasBackground ) {
			lv.setBackgroundDrawable( ThemeManager.FACTORY.newSemiTransparentDrawable() );
		}

		if( hasPadding ) {
			int padding = Utils.pix( 16 );
			lv.setPadding( padding, 0, padding, 0 );
		}

		lv.setScrollBarStyle( ListView.SCROLLBARS_OUTSIDE_OVERLAY );
		lv.setSmoothScrollbarEnabled( true );
		lv.setScrollbarFadingEnabled( true );
		lv.setVerticalFadingEdgeEnabled( false );
		// Group clicks go to OnDisabledExpandableGroupClickListener, and the group indicator is
		// removed, so no expand arrow is drawn.
		lv.setOnGroupClickListener( new OnDisabledExpandableGroupClickListener() );
		lv.setGroupIndicator( null );
		lv.setSelector( ThemeManager.FACTORY.newTransparentDrawable() );
		lv.setFastScrollEnabled( true );

		return lv;
	}

	/**
	 * Selectable row with no click action.
	 */
	public static View listViewRow( View rowView, int position ) {
		return listViewRow( rowView, position, true, null );
	}

	public static View listViewRow( View rowView, int position, boolean selectable ) {
		return listViewRow( rowView, position, selectable, null );
	}

	/**
	 * The background is a state list built from the row position and selectable flag; a click
	 * listener is attached only when action is non-null, so a reused row keeps any listener it
	 * already had.
	 */
	public static View listViewRow( View rowView, int position, boolean selectable, final Runnable action ) {
		if( action != null ) {
			rowView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					action.run();
				}
			} );
		}

		rowView.setBackgroundDrawable( ThemeManager.FACTORY.newListColorStates( position, selectable ) );
		return rowView;
	}

	public static View tabView( TabWidget tabWidget ) {
		tabWidget.setBackgroundDrawable( ThemeManager.FACTORY.newTabDivider() );

		// A transparent rectangle acts only as spacing: with Utils.pix(1) by Utils.pix(48) as its
		// intrinsic size, it separates tabs without drawing a visible line.
		GradientDrawable divider = new GradientDrawable();
		divider.setShape( GradientDrawable.RECTANGLE );
		divider.setColor( Color.TRANSPARENT );
		divider.setSize( Utils.pix( 1 ), Utils.pix (48 ));
		tabWidget.setDividerDrawable( divider );

		return tabWidget;
	}

	/**
	 * Colors are inverted from normal text: the label uses the table background color for its text
	 * and the global text color for its background, giving a small single-line badge.
	 */
	public static TextView youLabel( TextView textView, String text ) {
		textView.setTextColor( ThemeManager.get().getColor( R.string.K_TABLE_BACKGROUND_COLOR ) );
		textView.setText( text );
		textView.setTypeface( Typeface.DEFAULT_BOLD );
		// setTextSize(float) interprets the value in scaled pixels (sp), as do the other text-size
		// calls here.
		textView.setTextSize( 12f );
		textView.setMaxLines( 1 );
		int hpadding = Utils.pix( 3 ), vpadding = Utils.pix( 1 );
		textView.setPadding( hpadding, vpadding, hpadding, vpadding );
		textView.setBackgroundColor( ThemeManager.get().getColor( R.string.K_GLOBAL_TEXT_COLOR ) );
		return textView;
	}
	public static TextView infoText( TextView textView, String text, boolean italic ) {
		textView.setTextColor( ThemeManager.FACTORY.newTextColorStates( R.string.K_ALT_TEXT_COLOR ) );
		if( italic ) textView.setTypeface( DROID_SERIF_ITALIC );
		textView.setText( text == null? "" : text );
		textView.setTextSize( 11f );
		textView.setGravity( Gravity.CENTER_VERTICAL );
		return textView;
	}

	/**
	 * Starts from titleTextLarge, then replaces its color state list with a single color and its
	 * vertical centering with horizontal centering.
	 */
	public static TextView onboardingTitle( TextView textView, String text ) {
		titleTextLarge( textView, text );
		textView.setTextColor( ThemeManager.get().getColor( R.string.K_GLOBAL_TEXT_COLOR ) );
	    textView.setGravity( Gravity.CENTER_HORIZONTAL );
	    return textView;
	}

	public static TextView onboardingMessage( TextView textView, String text ) {
		textView.setTextColor( ThemeManager.get().getColor( R.string.K_ALT_TEXT_COLOR ) );
	    textView.setText( text == null ? "" : text );
	    textView.setTextSize( 13f );
	    textView.setGravity( Gravity.CENTER_HORIZONTAL );
	    return textView;
	}

	/**
	 * The typeface is changed only when italic is true; a false flag leaves the view's current
	 * face in place.
	 */
	public static TextView timeAgoText( TextView textView, String text, boolean italic ) {
		if( italic ) textView.setTypeface( DROID_SERIF_ITALIC );
		textView.setTextColor( ThemeManager.FACTORY.newTextColorStates( R.string.K_ALT_TEXT_COLOR ) );
		textView.setText( text == null? "" : text );
		textView.setTextSize( 10f );
		textView.setGravity( Gravity.CENTER_VERTICAL );
		return textView;
	}

	/**
	 * Defaults to italic.
	 */
	public static TextView timeAgoText( TextView textView, String text ) {
		return timeAgoText( textView, text, true );
	}


	/**
	 * Bidi analyzes the text already on the view with left-to-right as base direction;
	 * isLeftToRight() is false as soon as any right-to-left run is present, and the view is then
	 * right-aligned. Left-to-right text leaves the gravity unchanged, so an earlier right
	 * alignment on a reused view is not undone.
	 */
	public static TextView RtlText( TextView textView ) {
		Bidi bidi = new Bidi( textView.getText().toString(), Bidi.DIRECTION_LEFT_TO_RIGHT );
		if( ! bidi.isLeftToRight() ) {
			textView.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );
		}

		return textView;
	}

	/**
	 * titleText, titleTextLarge and rowNumberText share color and bold face and differ only in
	 * size (14, 17, 26) and rowNumberText's full centering.
	 */
	public static TextView titleText( TextView textView, String text ) {
		textView.setTextColor( ThemeManager.FACTORY.newTextColorStates( R.string.K_GLOBAL_TEXT_COLOR ) );
		textView.setTypeface( Typeface.DEFAULT_BOLD );
		textView.setText( text == null ? "" : text );
		textView.setTextSize( 14f );
		textView.setGravity( Gravity.CENTER_VERTICAL );
		return textView;
	}

	public static TextView titleTextLarge( TextView textView, String text ) {
		textView.setTextColor( ThemeManager.FACTORY.newTextColorStates( R.string.K_GLOBAL_TEXT_COLOR ) );
		textView.setTypeface( Typeface.DEFAULT_BOLD );
		textView.setText( text == null ? "" : text );
		textView.setTextSize( 17f );
		textView.setGravity( Gravity.CENTER_VERTICAL );
		return textView;
	}

	public static TextView rowNumberText( TextView textView, String text ) {
		textView.setTextColor( ThemeManager.FACTORY.newTextColorStates( R.string.K_GLOBAL_TEXT_COLOR ) );
		textView.setTypeface( Typeface.DEFAULT_BOLD );
		textView.setText( text == null ? "" : text );
		textView.setTextSize( 26f );
		textView.setGravity( Gravity.CENTER );
		return textView;
	}

	/**
	 * Hint and text colors are themed only when Versions.minHoneycomb() is true; otherwise the
	 * widget's default colors remain and only hint and size change.
	 */
	public static EditText editText( EditText textBox, String hintText ) {
		textBox.setHint( hintText == null ? "" : hintText );
		if( Versions.minHoneycomb() ) {
			textBox.setHintTextColor( ThemeManager.FACTORY.newTextColorStates( R.string.K_ALT_TEXT_COLOR ) );
			textBox.setTextColor( ThemeManager.get().getColor( R.string.K_GLOBAL_TEXT_COLOR ) );
		}
		textBox.setTextSize( 13f );
		return textBox;
	}

	public static TextView headerTitleText( TextView textView, String text ) {
		// Uses the theme's default color rather than a color state list, so the text does not
		// change with pressed or selected state.
		textView.setTextColor( ThemeManager.get().getDefaultColor() );
		textView.setTypeface( Typeface.DEFAULT_BOLD );
		textView.setText( text == null ? "" : text );
		textView.setTextSize( 16f );
		textView.setGravity( Gravity.CENTER_VERTICAL );
		return textView;
	}

	public static TextView headerSubTitleText( TextView textView, String text ) {
		// Fixed gray, not taken from the theme.
		textView.setTextColor( Color.GRAY );
		textView.setText( text == null ? "" : text );
		textView.setTextSize( 12f );
		textView.setGravity( Gravity.CENTER_VERTICAL );
		return textView;
	}

	public static TextView subTitleText( TextView textView, String text ) {
		textView.setTextColor( ThemeManager.FACTORY.newTextColorStates( R.string.K_ALT_TEXT_COLOR ) );
		textView.setTypeface( Typeface.DEFAULT_BOLD );
		textView.setText( text == null ? "" : text );
		textView.setTextSize( 11f );
		textView.setGravity( Gravity.CENTER_VERTICAL );
		return textView;
	}

	public static TextView bodyText( TextView textView, String text ) {
		textView.setTextColor( ThemeManager.FACTORY.newTextColorStates( R.string.K_GLOBAL_TEXT_COLOR ) );
		textView.setText( text == null ? "" : text );
		textView.setTextSize( 12f );
		textView.setGravity( Gravity.CENTER_VERTICAL );
		return textView;
	}

	public static TextView tabText( TextView textView, String text ) {
		// Unlike the other text helpers, text must not be null here because it is upper-cased
		// directly; toUpperCase() follows the device's default locale.
		textView.setText( text.toUpperCase() );
		textView.setTextSize( 12f );
		textView.setTypeface( Typeface.DEFAULT_BOLD );
		textView.setTextColor( ThemeManager.FACTORY.newTabTextColorStates() );
		return textView;
	}

	public static TextView subTabText( TextView textView, String text ) {
		textView.setText( text );
		textView.setTextSize( 15f );
		textView.setGravity( Gravity.CENTER_VERTICAL );
		textView.setTextColor( ThemeManager.FACTORY.newSubTabTextColorStates() );
		return textView;
	}

	public static TextView coverFlowTitleText( TextView textView ) {

		// setDefaultColor also adds a shadow when the theme color is very bright.
		setDefaultColor( textView );
		textView.setTypeface( Typeface.DEFAULT_BOLD );
		textView.setTextSize( 16f );
		textView.setGravity( Gravity.CENTER_VERTICAL );
		return textView;
	}

	public static HeaderTextView expandHeader( HeaderTextView header ) {
		header.setPadding( 0, Utils.pix( 16 ), 0, 0 );
		return header;
	}

	/**
	 * Padding of 10 on each side is passed as raw pixels, not through Utils.pix as elsewhere.
	 */
	public static TextView actionBarText( TextView txtView ) {
		txtView.setTypeface( Typeface.DEFAULT_BOLD );
	    txtView.setTextSize( 14f );
	    txtView.setTextColor( ThemeManager.get().getColor( R.string.K_NAVIGATION_ITEM_TITLE_COLOR ) );
	    txtView.setGravity( Gravity.LEFT );
	    txtView.setGravity( Gravity.CENTER_VERTICAL );
		txtView.setPadding( 10, 0, 10, 0 );

		return txtView;
	}

	/**
	 * Returns null for a null bar. titleText, when given, must be a TextView because it is cast
	 * without a check.
	 */
	public static ActionBar actionBar( final ActionBar ab, View titleText, String title,
			final boolean isTransparent ) {

		if( ab == null ) {
			return null;
		}

		ab.setDisplayHomeAsUpEnabled( false );
		ab.setDisplayUseLogoEnabled( false );
		ab.setDisplayShowHomeEnabled( false );
		ab.setTitle( title );

		if( titleText != null ) {
			actionBarText( (TextView)titleText );
		}

		final String headerUrl = ThemeManager.get().getHeaderImageUrl();

		// The themed background is applied at once, so the bar has a background even if the header
		// image never loads or the URL is empty.
		ab.setBackgroundDrawable( ThemeManager.FACTORY.newActionBarBackground( isTransparent ) );

		// When a header URL is set, the image is fetched off the UI thread and, if a bitmap comes
		// back, it replaces the themed background; a null result keeps the themed one.
		if( ! Utils.isEmpty( headerUrl ) ) {
			final ActionBar bar = ab;
			new AsyncTask<String, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground( String... params ) {
					return ImageAccess.get().getImage( params[0] );
				}

			    @Override
			    protected void onPostExecute( Bitmap result ) {
					if( result != null ) {
						BitmapDrawable bd = new BitmapDrawable( App.get().getResources(), result );
						// In transparent mode the header bitmap is given alpha TRANSPARENCY_80 so
						// it matches the translucent themed background.
						if( isTransparent ) bd.setAlpha( ThemeManager.TRANSPARENCY_80 );
						bar.setBackgroundDrawable( bd );
					}
			    }
			}.execute( headerUrl );
		}

		return ab;
	}

	public static CoverFlow coverFlow( CoverFlow coverflow, AbstractCoverFlowAdapter adapter,
			AdapterView.OnItemClickListener itemClick, AdapterView.OnItemSelectedListener itemSelected ) {

		coverflow.setCallbackDuringFling( false );
		coverflow.setAdapter( adapter );

		// Null listeners are skipped, keeping any already registered on the cover flow.
		if( itemClick != null ) coverflow.setOnItemClickListener( itemClick );
		if( itemSelected != null ) coverflow.setOnItemSelectedListener( itemSelected );

		return coverflow;
	}

	/**
	 * Picks the check-box artwork from the brightness of the global text color: below 235 the
	 * light variant, 235 or more the dark one; the same 235 threshold decides text shadows in
	 * addTextShadow.
	 */
	public static void checkBox( CheckBox checkBox ) {
		int checkBoxIcon, color = ThemeManager.get().getColor( R.string.K_GLOBAL_TEXT_COLOR );

		if( GraphicsHelper.getBrightness( color ) < 235 ) {
			checkBoxIcon = R.drawable.btn_check_holo_light;
		}
		else {
			checkBoxIcon = R.drawable.btn_check_holo_dark;
		}

		checkBox.setButtonDrawable( checkBoxIcon );
	}

	public static ToggleButton toggleButton( ToggleButton button, CompoundButton.OnCheckedChangeListener listener ) {
		button.setTextSize( 12f );
		// The color is set before addTextShadow because that method reads the current default text
		// color to decide on a shadow.
		button.setTextColor( Color.BLACK );
		addTextShadow( button );
		if( listener != null ) button.setOnCheckedChangeListener( listener );
		return button;
	}

	/**
	 * Expects the layout's first child to be an ImageView and its second a TextView; other layouts
	 * fail on the casts.
	 */
	public static RelativeLayout commentBubble( RelativeLayout control, int commentCount, final Runnable action ) {
		final ImageView bubble = (ImageView) control.getChildAt( 0 );
		final TextView textView = (TextView) control.getChildAt( 1 );
		textView.setTextColor( ThemeManager.BUTTON.newTextColorStates() );

		bubble.setClickable( true );
		control.setClickable( true );

		// Zero or a negative count shows "+" instead of a number, e.g. 3 shows "3" and 0 shows
		// "+".
		if( commentCount > 0 ) {
			textView.setText( String.valueOf( commentCount ) );
		}
		else {
			textView.setText( "+" );
		}

		// Called after the text color is set, since the shadow decision reads that color.
		addTextShadow( textView );

		bubble.setBackgroundDrawable( ThemeManager.FACTORY.newCommentBubbleStates() );

		// The action is attached to the bubble image only; the surrounding layout is made
		// clickable but gets no listener here.
		if( action != null ) {
			bubble.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					action.run();
				}
			} );
		}

		return control;
	}

	/**
	 * Adds a one-pixel black shadow offset by one pixel only for bright text (brightness 235 or
	 * more); it never removes an existing shadow, so darker colors set later keep any earlier
	 * shadow.
	 */
	public static void addTextShadow( TextView tv ) {
		int color = tv.getTextColors().getDefaultColor();
		if( GraphicsHelper.getBrightness( color ) >= 235 ) {
			tv.setShadowLayer( 1, 1, 1, Color.BLACK );
		}
	}

	public static void setDefaultColor( TextView tv ) {
		tv.setTextColor( ThemeManager.get().getDefaultColor() );
		addTextShadow( tv );
	}

	public static void button( MoroButton button, int icon ) {
		// The icon goes in the left slot; zeros leave the other three slots empty.
		button.setCompoundDrawablesWithIntrinsicBounds( icon, 0, 0, 0 );
	}

	public static void button( MoroButton button, String caption ) {
		button.setText( caption );
	}

	/**
	 * A null listener leaves any existing click listener in place.
	 */
	public static void button( MoroButton button, String caption, View.OnClickListener clickListener ) {
		button( button, caption );
		if( clickListener != null ) {
			button.setOnClickListener( clickListener );
		}
	}

	/**
	 * Wraps the Runnable in a click listener; a null action attaches nothing.
	 */
	public static void button( MoroButton button, String caption, final Runnable action ) {
		button( button, caption );

		if( action != null ) {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					action.run();
				}
			};

			button.setOnClickListener( listener );
		}
	}

	/**
	 * Same as the icon overload, plus an optional click action.
	 */
	public static void button( MoroButton button, int icon, final Runnable action ) {
		button.setCompoundDrawablesWithIntrinsicBounds( icon, 0, 0, 0 );

		if( action != null ) {
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					action.run();
				}
			};

			button.setOnClickListener( listener );
		}
	}



	/**
	 * Defaults to no value text, a tinted icon and the list-row background.
	 */
	public static View actionRow( View rowView, String actionText, int actionIconResId, int position ) {
		return actionRow( rowView, actionText, null, actionIconResId, true, position, true, true );
	}

	public static View actionRow( View rowView, String actionText, int actionIconResId, int position, boolean selectable ) {
		return actionRow( rowView, actionText, null, actionIconResId, true, position, selectable, true );
	}

	/**
	 * rowView's tag must already hold an ActionRowViewHolder, set when the row was inflated.
	 */
	public static View actionRow( View rowView, String actionText, String actionValue, int actionIconResId, boolean tintIcon, int position,
	                             boolean selectable, boolean listRowBackground ) {
		ActionRowViewHolder holder = (ActionRowViewHolder) rowView.getTag();

		if( listRowBackground ) {
			rowView.setBackgroundDrawable( ThemeManager.FACTORY.newListColorStates( position, selectable ) );
		}
		// Zero or a negative id leaves the icon and its visibility untouched, so the layout's own
		// visibility applies.
		if( actionIconResId > 0 ) {
			if( tintIcon ) {
				holder.actionIcon.setImageDrawable( ThemeManager.FACTORY.newColoredBitmap(
						actionIconResId, R.string.K_GLOBAL_TEXT_COLOR ) );
			}
			else {
				holder.actionIcon.setImageResource( actionIconResId );
			}

			holder.actionIcon.setVisibility( View.VISIBLE );
		}

		ViewBuilder.titleText( holder.actionText, actionText );

		if( holder.actionValue != null ) {
			// The value is shown only when non-empty; infoText first applies the serif italic
			// face, which the next line then replaces with the default bold-italic face, so this
			// order must stay.
			if( ! Utils.isEmpty( actionValue ) ) {
				ViewBuilder.infoText( holder.actionValue, actionValue, true );
				holder.actionValue.setTypeface( Typeface.defaultFromStyle( Typeface.BOLD_ITALIC ) );
				holder.actionValue.setVisibility( View.VISIBLE );
			}
			else {
				// With an empty or null value the view is removed from layout, not just hidden.
				holder.actionValue.setVisibility( View.GONE );
			}
		}

		return rowView;
	}


	/**
	 * Styles the inner content wrapper instead of the row itself, always with position 1, and
	 * gives both divider views the horizontal divider drawable.
	 */
	public static View actionRowV2( View rowView, String actionText, int actionIconResId, boolean tintIcon, boolean selectable ) {
		ActionRowViewHolder holder = (ActionRowViewHolder) rowView.getTag();

		holder.contentWrapper.setBackgroundDrawable( ThemeManager.FACTORY.newListColorStates( 1, selectable ) );
		holder.horizontalDivider.setBackgroundDrawable( ThemeManager.FACTORY.newDividerHorizontal() );
		holder.verticalDivider.setBackgroundDrawable( ThemeManager.FACTORY.newDividerHorizontal() );

		if( actionIconResId > 0 ) {
			if( tintIcon ) {
				// Icons here are tinted with the alternate text color, while actionRow tints with
				// the global text color.
				holder.actionIcon.setImageDrawable( ThemeManager.FACTORY.newColoredBitmap(
						actionIconResId, R.string.K_ALT_TEXT_COLOR ) );
			}
			else {
				holder.actionIcon.setImageResource( actionIconResId );
			}

			holder.actionIcon.setVisibility( View.VISIBLE );
		}

		ViewBuilder.bodyText( holder.actionText, actionText );

		return rowView;
	}


	/**
	 * Only RelativeLayout, LinearLayout and TabHost views get the table background color; any
	 * other view is returned unchanged.
	 */
	public static View windowBackground( View windowView ) {
		int bgcolor = ThemeManager.get().getColor( R.string.K_TABLE_BACKGROUND_COLOR );

		if( windowView instanceof RelativeLayout ) {
			RelativeLayout layout = (RelativeLayout)windowView;
			layout.setBackgroundColor( bgcolor );
		}
		else if( windowView instanceof LinearLayout ) {
			LinearLayout layout = (LinearLayout)windowView;
			layout.setBackgroundColor( bgcolor );
		}
		else if( windowView instanceof TabHost) {
			TabHost tabHost = (TabHost)windowView;
			tabHost.setBackgroundColor( bgcolor );
		}

		return windowView;
	}


	/**
	 * Returns null for a null view. When an action is given, selectables must be non-null because
	 * it is iterated on every press.
	 */
	public static View rowColorHighlight( View view, int position, final Runnable action, final List<View> selectables ) {
		if( view == null ) {
			return null;
		}

		view.setClickable( true );
		ViewBuilder.listViewRow( view, position, true, null );

		if( action != null ) {
			final View target = view;

			View.OnTouchListener touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch( View v, MotionEvent event ) {
					// On press the row is marked selected and every view in selectables is set
					// pressed; on release the row is deselected and the action runs.
					if( event.getAction() == MotionEvent.ACTION_DOWN ) {
						target.setSelected( true );

						for( View selectable: selectables ) {
							selectable.setPressed( true );
						}
					}
					else if( event.getAction() == MotionEvent.ACTION_UP ) {
						target.setSelected( false );
						action.run();
					}

					// Returning false lets the view's normal touch and click handling still see
					// the event.
					return false;
				}
			};

			view.setOnTouchListener( touchListener );
		}

		return view;
	}

	/**
	 * Tints the icon by default.
	 */
	public static void helpContentBox( View container, int icon, String desc ) {
		helpContentBox( container, icon, desc, true );
	}

	/**
	 * The container must hold an ImageView with id icon (looked up only when icon is greater than
	 * 0) and a TextView with id desc.
	 */
	public static void helpContentBox( View container, int icon, String desc, boolean tintIcon ) {
		container.setBackgroundDrawable( ThemeManager.FACTORY.newMediaBox() );

		if( icon > 0 ) {
			ImageView iconView = (ImageView) container.findViewById( R.id.icon );
			if( tintIcon ) {
				iconView.setImageDrawable( ThemeManager.FACTORY.newColoredBitmap(
						icon, R.string.K_GLOBAL_TEXT_COLOR ) );
			} else {
				iconView.setImageResource( icon );
			}
		}

		TextView earnPointsTxt = (TextView) container.findViewById( R.id.desc );
		ViewBuilder.bodyText( earnPointsTxt, desc );
	}

	public static ImageView backgroundImage( final String url, final ImageView view ) {
		// The URL and view travel as task parameters into fields set in doInBackground and read in
		// onPostExecute; AsyncTask makes the background writes visible on the UI thread.
		new AsyncTask<Object, Void, Bitmap>() {

			private String bgUrl;
			private ImageView imageView;

			@Override
			protected Bitmap doInBackground( Object... params ) {
				bgUrl = (String)params[0];
				imageView = (ImageView)params[1];
				return ImageAccess.get().getImage( bgUrl );
			}

			@Override
			protected void onPostExecute( Bitmap result ) {

				if( result != null ) {
					String msg = "Background image ready";
					// The fade-in animation is attached only when ImageAccess.exists reports false
					// for the URL; otherwise the image appears without animation.
					if( ! ImageAccess.exists( bgUrl ) ) {
						imageView.setAnimation( Anims.newFadeIn() );
						msg += ", fading in";
					}
					imageView.setScaleType( ImageView.ScaleType.CENTER_CROP );
					imageView.setImageBitmap( result );
					imageView.setVisibility( View.VISIBLE );
					Log.i( TAG, msg );
				}
				else {
					Log.e( TAG, "Failure retrieving background image: " + bgUrl );
				}
			}

		}.execute( url, view );
		// Returns at once, before the image is loaded; the view becomes visible only if a bitmap
		// arrives.
		return view;
	}


	/**
	 * Builds a tap detector that runs action only when the finger lifts near where it went down;
	 * each listener keeps its own press coordinates, so one instance should serve one view.
	 */
	public static View.OnTouchListener onTouchListener( final Runnable action ) {
		return new View.OnTouchListener() {

			private float x, y;
			// Computed once when the listener is created. With 40 px, down at (100, 200) and up at
			// (130, 210) moves 30 and 10, both under 40, so action runs; up at (145, 200) moves 45
			// and is ignored.
			private int maxMovement = Utils.pix( 25 );

			@Override
			public boolean onTouch( View v, MotionEvent event ) {
				if( event.getAction() == MotionEvent.ACTION_DOWN ) {
					// Raw coordinates are screen-relative, so movement is measured even if the
					// view itself scrolls or moves.
					x = event.getRawX();
					y = event.getRawY();
				}
				else if( event.getAction() == MotionEvent.ACTION_UP ) {
					if( Math.abs( event.getRawX() - x ) < maxMovement && Math.abs( event.getRawY() - y ) < maxMovement ) {
						if (action != null) action.run();
					}
				}

				// Consuming every event means the view's own click and long-click listeners never
				// fire while this listener is installed.
				return true;
			}
		};
	}

	/**
	 * Hides the soft-keyboard
	 */
	public static void hideSoftKeyboard( View view ) {
		if( view != null ) {
			// Uses the view's window token, so the view should be attached to a window; a null
			// view does nothing.
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
		}
	}

}
