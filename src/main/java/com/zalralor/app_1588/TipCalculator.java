/*
 * Splits a check: the user types a check amount and picks a tip percentage and a number of ways,
 * and calculate() recomputes the tip, the total and the per-person rows. The amount field's text
 * watcher and both spinner listeners all call calculate(). It reads the widgets' current state
 * rather than stored inputs, except tipPercVal, which only the tip spinner listener sets. The
 * results stay in fields and views that getEmailBody() reads back when the share action fires, so
 * the shared receipt shows the latest calculation. A theme background image is shown when one is
 * configured, and solid theme colors otherwise.
 */
package com.zalralor.app_1588;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.events.TextWatcherAdapter;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionSharing;
import com.zalralor.views.CurrencyTextView;

import java.text.NumberFormat;

public class TipCalculator
			extends AbstractActivityII {
	
	public static final String TAG = TipCalculator.class.getName(); 
	/**
	 * Formatted amount of the last per-person row drawn by calculate(); getEmailBody() repeats it
	 * on every split line.
	 */
	private String itemAmtStr;
	/**
	 * Tip percentage as text, stored by TipPercentageSelectedListener and parsed by calculate();
	 * it stays null until that listener first runs.
	 */
	private String tipPercVal;
	/**
	 * Always the split spinner position plus one, so position 0 means one payer.
	 */
	private Integer splitWays;
	private Float tipPercentage;
	private Float checkAmount;
	private CurrencyTextView checkAmountEdit;
	private TextView tipAmountEdit;
	private TextView totalAmount;
	private NumberFormat currFormat;
	private Spinner splitAmount;
	private TextView checkLabel;
	private TextView tipLabel;
	private TextView splitLabel;
	private TextView totalLabel;
	private TableLayout splitTable;
	private TableLayout checkTable;
	private TableLayout itemTable;
	private ImageView background;
	private TextView information;
	private LinearLayout receiptBody;
	private Spinner tipPercSpn;
	/**
	 * Created in onCreateOptionsMenu and used by onActivityResult for social shares, so it is null
	 * until the menu has been built.
	 */
	private OnShareClickListener shareClickListener;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_calculator);
        
        context = getApplicationContext();
        currFormat = NumberFormat.getCurrencyInstance();
        configActionBar();
        
        background = (ImageView) findViewById(R.id.background_image);
        getBackground();
        
        information = (TextView) findViewById(R.id.information);
        information.setText(confMan.getAppName());

        // The same theme color is passed for every color argument of both table backgrounds below.
        int color = ThemeManager.get().getColor(R.string.K_MUSIC_TABLE_EVEN_COLOR);
        ColorStateList globalStatelist = ThemeManager.FACTORY.newTextColorStates(R.string.K_GLOBAL_TEXT_COLOR);
        
        checkTable = (TableLayout) findViewById(R.id.check_table);
        checkTable.setBackgroundDrawable(
        		ThemeManager.FACTORY.newRectangleDrawable(
        				color, color, 7f, color, 0, 175));
        
        checkLabel = (TextView) findViewById(R.id.check_label);
        checkLabel.setTextColor(globalStatelist);
        
        checkAmountEdit = (CurrencyTextView) findViewById(R.id.check_amount);
        checkAmountEdit.setBackgroundColor(0);
        checkAmountEdit.setTextColor(globalStatelist);
        checkAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        
        // Every edit to the amount recomputes all results at once; nothing else has to be pressed.
        checkAmountEdit.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				calculate();
			}
        });
        
        tipLabel = (TextView) findViewById(R.id.tip_label);
        tipLabel.setTextColor(globalStatelist);
        
        tipPercSpn = (Spinner) findViewById(R.id.tip_percentage);
        tipPercSpn.setBackgroundColor(0);
        tipPercSpn.setAdapter(Strings.buildPaddedArrayAdapter(
        		R.array.tip_percentage, android.R.layout.simple_spinner_item, 2));   // simple_spinner_item
        tipPercSpn.setOnItemSelectedListener(new TipPercentageSelectedListener());
        tipPercSpn.setPrompt(getString(R.string.tip_percentage));
        // Preselects entry 6 of the tip array. Its listener stores tipPercVal and recalculates,
        // and calculate() needs that value to produce a tip.
        tipPercSpn.setSelection(6);
        
        tipAmountEdit = (TextView) findViewById(R.id.tip_amount);
        
        splitTable = (TableLayout) findViewById(R.id.split_table);
        splitTable.setBackgroundDrawable(
        		ThemeManager.FACTORY.newRectangleDrawable(
        				color, color, 7f, color, 0, 175));
        
        splitLabel = (TextView) findViewById(R.id.split_label);
        splitLabel.setTextColor(globalStatelist);
        
        splitAmount = (Spinner) findViewById(R.id.split_amount);
        splitAmount.setBackgroundColor(0);
        splitAmount.setAdapter(Strings.buildPaddedArrayAdapter(
        		R.array.calc_split, android.R.layout.simple_spinner_item, 2));   // simple_spinner_item
        splitAmount.setOnItemSelectedListener(new SplitSelectedListener());
        splitAmount.setPrompt("Ways");
        
        itemTable = (TableLayout) findViewById(R.id.item_table);
        
        totalLabel = (TextView) findViewById(R.id.total_label);
        totalLabel.setTextColor(Color.BLACK);
        
        totalAmount = (TextView) findViewById(R.id.total_amount);
        totalAmount.setGravity(Gravity.CENTER);
        totalAmount.setTextColor(Color.parseColor("#FFCC1100"));
        
        receiptBody = (LinearLayout) findViewById(R.id.receipt_body);
        receiptBody.setBackgroundResource(R.drawable.receipt_body);
        
        // Runs with whatever state exists. Until the tip listener has stored tipPercVal,
        // Float.parseFloat(null) throws inside calculate(), and the catch there only logs it.
        calculate();
	}

	/**
	 * Uses the theme's tip calculator background image when a URL is configured. A cached image is
	 * drawn through the handler; otherwise the URL and drawBackground are handed to
	 * ImageAccess.put. Without a URL, the window container and the scroll view both get the plain
	 * table background color.
	 */
	private void getBackground() {
		String bgUrl = ThemeManager.get().getBackgroundUrl(R.string.K_TIPCALC_BG);
		
		if (!Utils.isEmpty(bgUrl)) {
			if (ImageAccess.exists(bgUrl)) 
				handler.post(drawBackground);
			else
				ImageAccess.get().put(bgUrl, true, drawBackground);
		} else {
			RelativeLayout content = (RelativeLayout) findViewById(R.id.window_container);
			content.setBackgroundColor(
					ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));
			ScrollView scrollView = (ScrollView) findViewById(R.id.content_scroller);
			scrollView.setBackgroundColor(
					ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));
		}
	}
	
	/**
	 * Reads the image back from ImageAccess using the same theme URL and shows it behind the
	 * content. The scroll view gets a semi-transparent drawable so the image shows through.
	 */
	private final Runnable drawBackground = new Runnable() {
		@Override
		public void run() {
			background.setScaleType(ScaleType.CENTER_CROP);
			background.setImageBitmap(
					ImageAccess.get().getImage(ThemeManager.get().getBackgroundUrl(R.string.K_TIPCALC_BG)));
			background.setVisibility(View.VISIBLE);
			ScrollView scrollView = (ScrollView) findViewById(R.id.content_scroller);
			scrollView.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}
	};
	
	/**
	 * Recomputes every result from the current widgets. A failure in the shared steps, such as
	 * unparsable amount text or a missing tip percentage, is caught by the outer try and logged,
	 * and views not yet updated keep their previous text.
	 */
	private void calculate() {
		try {
			splitWays = splitAmount.getSelectedItemPosition()+1;
			checkAmount = Float.parseFloat(String.valueOf(checkAmountEdit.getAmount()));
			tipPercentage = Float.parseFloat(tipPercVal);
			
			// Example: a check of 40.00 at 15 gives a tip of 6.00 and a total of 46.00.
			Float tipAmount = (checkAmount * tipPercentage) / 100;
			String tipStr = currFormat.format(tipAmount);
			tipAmountEdit.setText(tipStr);
			
			Float total = checkAmount + tipAmount;
			String totStr = currFormat.format(total);
			totalAmount.setText(totStr);
			
			// Per-person share, truncated down to whole cents. Example: a total of 10.00 over 3
			// ways is floor(1000 / 3) = 333 cents, so 3.33.
			Double itemAmount = Math.floor((double)((total*100)/splitWays)) / 100;
			
			// Cents left over after truncation. Continuing the example, 10.00 - 3.33 * 3 = 0.01,
			// so remainder is 1; rounding absorbs float error in the subtraction.
			long remainder = 
					Math.round((total - (itemAmount * splitWays)) * 100);	// penny adjustments
			
			TableRow itemRow;
			TextView itemLabel;
			TextView itemValue;
			TextView itemDelete;
			
			// Clears the previous calculation's rows so each call rebuilds exactly splitWays rows.
			itemTable.removeAllViews();
			
			for (int i = 1; i <= splitWays; i++) {
				// A failure while building one row is logged and the loop goes on with the next
				// row.
				try {
					itemRow = new TableRow(context);
					itemRow.setMinimumHeight(45);
					itemRow.setGravity(Gravity.CENTER_VERTICAL);
					itemRow.setPadding(5, 5, 5, 5);
					itemRow.setMinimumHeight(40);
	
					itemLabel = new TextView(context);
					itemLabel.setTextColor(Color.BLACK);
					itemLabel.setText(Integer.toString(i));
					itemLabel.setPadding(0, 0, 10, 0);
					itemRow.addView(itemLabel);
					
					itemDelete = new TextView(context);
					itemDelete.setTextColor(Color.WHITE);
					itemDelete.setPadding(8, 1, 8, 3);
					itemDelete.setGravity(Gravity.LEFT);
					itemDelete.setBackgroundColor(Color.BLACK);
					itemDelete.setText("x");
					// Tapping x removes one way by moving the split spinner back one position,
					// never below position 0 (one way), and then recalculates.
					itemDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int currPos = splitAmount.getSelectedItemPosition();
							if (currPos > 0)
								--currPos;
							splitAmount.setSelection(currPos);
							calculate();
						}
					});
					itemRow.addView(itemDelete);
					
					itemValue = new TextView(context);
					itemValue.setTextColor(Color.BLACK);
					itemValue.setGravity(Gravity.RIGHT);
					itemValue.setPadding(0, 0, 20, 0);
					double rowAmount = itemAmount;
					// The first remainder rows each take one extra cent so the rows add up to the
					// total: 3.34, 3.33, 3.33 in the example above.
					if (remainder > 0 && i <= remainder) {	// penny adjustments
						rowAmount+=0.01;
					}
					// Overwritten on each row, so after the loop it holds the last row's amount.
					itemAmtStr = currFormat.format(rowAmount);
					itemValue.setText(itemAmtStr);
					itemRow.addView(itemValue);
					itemTable.addView(itemRow);
					
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * Toast shown by onActivityResult for a share that is not routed to a social account.
	 */
	public void itemShared() {
		MoroToast.makeText(R.string.receipt_shared, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String itemId = confMan.getAppId();
		shareClickListener = new OnLocalShareClickListener(itemId, null);
		shareClickListener.setShareTitle(confMan.getAppName());
		shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(""));
		MoroMenuItem moroMenuItem = new MoroMenuItem(
				getString(R.string.share), MenuHelper.getResId("ab_share_icon"), shareClickListener);
		menuHelper.addMenuOption(menu, moroMenuItem);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Share listener that builds the receipt text just before sharing, so it carries the amounts
	 * calculated at that moment rather than those from when the menu was created.
	 */
	private class OnLocalShareClickListener extends OnShareClickListener {
    	OnLocalShareClickListener(String itemId, OnUserActionSharing callback) {
    		// Passes the activity, the app id, the fixed type "app" and the caller's callback to
    		// the base listener; onCreateOptionsMenu passes a null callback.
    		super(TipCalculator.this, itemId, "app", callback);
    	}
    	
    	@Override
        public void execute() {
			setMessageBody(getEmailBody());
    		super.execute();
    	}

	};
	
	/**
	 * Builds the receipt as HTML: the check, tip and split count, one row per split, then the
	 * total. It flattens this to plain text through Html.fromHtml(...).toString(), which turns br
	 * into line breaks and drops tags it does not render.
	 */
	private String getEmailBody() {
		StringBuffer splitBody = new StringBuffer();
		
		// Every split line repeats itemAmtStr, the amount formatted for the last row in
		// calculate().
		for (int i=1; i<=splitWays; i++) {
			splitBody.append(
					"<tr><td><br/> Split " + i + " - </td>" +
					"<td>" + itemAmtStr + "</td></tr>");
		}

		// The check amount is the raw getAmount() value, while the tip and total are read back as
		// currency text from their views.
		String receiptEmailBody = 
				Html.fromHtml(String.format(
				"Check Details from: %s<hr />" +
				"<table border=0>" +
				"<tr><td>Check Amount:</td>" +
				"<td>%s</td></tr>" +
				"<tr><td>Tip Amount:</td>" +
				"<td>%s</td></tr>" +
				"<tr><td colpan='2'><br/>Check split %s ways</td></tr><br/><br/>" +
				"%s<tr><td colspan='2'><hr /></td></tr>" +
				"<tr><td><strong>TOTAL: </strong></td><td><strong>%s</strong></td></tr>", 
				confMan.getAppName() + "<br/>",
				checkAmountEdit.getAmount().toString() + "<br/>",
				tipAmountEdit.getText().toString() + "<br/>",
				splitWays.toString() + "<br/>",
				splitBody.toString() + "<br/>",
				totalAmount.getText().toString() + "<br/>")).toString();
		
		return receiptEmailBody;
	}
	
	/**
	 * Stores the chosen tip percentage as a whole-number string for calculate().
	 */
	private class TipPercentageSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// Looks up the entry at the same position in the array the padded adapter was built
			// from, which relies on the adapter keeping the array's order.
			tipPercVal = getResources().getStringArray(R.array.tip_percentage)[position];
			NumberFormat nf = NumberFormat.getInstance();
			try {
				// Integer-only parsing takes the leading whole number and stops at the first
				// character it can't use, such as a decimal point or a trailing symbol. If parsing
				// fails, tipPercVal keeps the raw entry and calculate() tries Float.parseFloat on
				// it.
				nf.setParseIntegerOnly(true);
				Number tipPerc = nf.parse(tipPercVal);
				tipPercVal = tipPerc.toString();
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
			calculate();
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			return;
		}
	}
	
	private class SplitSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			calculate();
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			return;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only share results are handled, and tracked or failed shares need nothing more. Any
		// other result goes to socialShare when the user is logged in and the result names a
		// non-empty account type. A logged-in result with an empty account type does nothing.
		// Everything else counts as an email share: a toast plus tracking.
		switch (requestCode) {
		
        case RequestCodes.SHARE: {
			switch (resultCode) {
			case ResultCodes.SHARE_TRACKED:
			case ResultCodes.SHARE_FAILED:
				break;
			default:
				if (Utils.isLoggedIn() && data != null && data.hasExtra(IntentExtras.get("accountType"))) {
					String shareType = data.getStringExtra(IntentExtras.get("accountType"));
					if ( !Utils.isEmpty(shareType) )
						shareClickListener.socialShare(shareType);
				} else {
					itemShared();
					ShareActionHelper.trackShare(confMan.getAppId(), "Email");
				}
			} break;
        }
		}
	}

}
