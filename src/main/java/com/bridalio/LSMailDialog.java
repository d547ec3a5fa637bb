/*
 * A bottom-aligned, full-width, untitled dialog with share and cancel buttons. Share calls the
 * delegate's sendMail and then closes the dialog; cancel only closes it.
 */
package com.bridalio;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class LSMailDialog extends Dialog implements View.OnClickListener
{
	
	Button shareButton;
	Button cancelButton;
	SendMailDelegate delegate;
	
	public LSMailDialog(Context ctx)
	{
		super(ctx);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout and button ids are looked up by name at run time, so these names must exist
		// in the app's resources.
		setContentView(ResourseParser.parcelHelper.getLayoutId("mailmessage"));
		this.getWindow().setGravity(Gravity.BOTTOM);
		this.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		shareButton = (Button)findViewById(ResourseParser.parcelHelper.getItemId("share_button_md"));
		shareButton.setOnClickListener(this);
		cancelButton = (Button)findViewById(ResourseParser.parcelHelper.getItemId("cancel_button_md"));
		cancelButton.setOnClickListener(this);
		this.setCancelable(true);

	}

	
	public void onClick(View v)
	{
		if (v == cancelButton)
		{
			this.dismiss();
			return;
		}
		
		
		if (v == shareButton)
		{
			// setDelegate must be called before share is tapped, because the delegate is used here
			// without a null check.
			delegate.sendMail();
			this.dismiss();
			return;
		}
		
	}
	
	public void setDelegate(SendMailDelegate delegate)
	{
		this.delegate = delegate;
	}

}
