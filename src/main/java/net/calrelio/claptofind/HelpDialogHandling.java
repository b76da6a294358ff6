/*
 * Shows a transparent help dialog over an activity and keeps a StateButton and a BottomSlidingView
 * in step with it. show hides the sliding view, scrolls the help text to the top and opens the
 * dialog. Cancelling it by an outside touch or back press runs onCancel, which unselects the
 * button and shows the sliding view again. An optional listener hears CANCEL on opening and SHOW
 * on closing. Fonts are loaded and applied once, in the constructor.
 */
package net.calrelio.claptofind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import net.calrelio.claptofind.bottom_slide_view_controller.BottomSlidingView;
import net.calrelio.claptofind.statebutton.StateButton;

/**
 * @see net.calrelio.claptofind.statebutton.StateButton
 * @see net.calrelio.claptofind.bottom_slide_view_controller.BottomSlidingView
 */
public class HelpDialogHandling implements OnCancelListener
{
	private static final String TAG = HelpDialogHandling.class.getSimpleName ();
	
	private Dialog                      dialog;
	private Activity                     mainActivity;
	private Button                      buttonEmailUs;
	private ViewGroup						layout;
	private ScrollView                  scrollView;
	
	/**
	 * The listener receives CANCEL when the dialog opens and SHOW when it is cancelled.
	 */
	public static final int SHOW					=0;
	public static final int CANCEL					=1;
	
	// For help dialog
	private StateButton buttonGenerator;
	private BottomSlidingView slidingView;
	/**
	 * Null until setHelpDialogListener is called; each notification checks for null first.
	 */
	private HelpDailogHandlingListener listener = null;
	
	// ----------------------------------------------------------------------------------------------------------
	// Constructor
	
	/**
	 * @brief Constructor for this HelpDialog Handling class so it initialize all the variables those are in use for the diaog
	 * @param mainActivity 
	 * @param btn
	 * @param bottomSlidingView
	 */
	public HelpDialogHandling (final Activity mainActivity , final StateButton btn , final BottomSlidingView bottomSlidingView)
	{
		dialog = new Dialog (mainActivity , R.style.Theme_Transparent);
		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (android.graphics.Color.TRANSPARENT));
		dialog.setContentView (R.layout.help_activity);
		// An outside touch cancels the dialog, and the listener registered next turns that into
		// onCancel.
		dialog.setCanceledOnTouchOutside (true);
		dialog.setOnCancelListener (this);
		buttonEmailUs = (Button) dialog.findViewById (R.id.buttonEmailUs);
		scrollView = (ScrollView) dialog.findViewById (R.id.scrollViewHelp);
		
		this.mainActivity = mainActivity;
		
		buttonGenerator = btn;
		slidingView = bottomSlidingView;
		
		// Must stay last: setFonts needs the content view, buttonEmailUs and mainActivity, which
		// are all set above.
		setFonts ();
	}
	
	// ----------------------------------------------------------------------------------------------------------
	// Methods
	
	/**
	 * @SuppressLint({"InlinedApi", "RtlHardcoded"}) to suppress warnings
	 * <br>
	 * <br>
	 * 	Used to set font to all the views
	 */
	@SuppressLint({"InlinedApi", "RtlHardcoded"})
	@SuppressWarnings("deprecation")
	private void setFonts ()
	{
		// Loads its own Typeface objects from assets, so it does not depend on FontHandling.init
		// having run.
		final Typeface typeface     = Typeface.createFromAsset (mainActivity.getAssets () ,"fonts/open_sans/OpenSans-Light.ttf");
		final Typeface typefaceRegu     = Typeface.createFromAsset (mainActivity.getAssets () ,"fonts/open_sans/OpenSans-Regular.ttf");
		
		
		
		
		// Content
		final int totalChild;
		int i;
		int j;
		
		// children of ViewGroups
		ViewGroup         vg;
		View              v;
		
		layout=(ViewGroup)dialog.findViewById (R.id.layoutHelpContent);
		totalChild = layout.getChildCount ();
		
		// Walks exactly two levels: only TextViews that are children of a ViewGroup child of
		// layoutHelpContent get the light font, while TextViews directly under it or nested deeper
		// are untouched.
		for (i=0 ; i<totalChild ; i++)
		{
			v=layout.getChildAt (i);
			if (v instanceof ViewGroup)
			{
				vg=(ViewGroup)v;
				for (j=0 ; j<vg.getChildCount () ; j++)
				{
					v=vg.getChildAt (j);
					if (v instanceof TextView)
					{
						final TextView txtView=(TextView)v;
						
						txtView.setTypeface (typeface);
						// Each setGravity replaces the previous value, so LEFT from the next call
						// is what remains.
						txtView.setGravity (Gravity.START);
						txtView.setGravity (Gravity.LEFT);
					}
				}
			}
		}
		
		buttonEmailUs.setGravity (Gravity.CENTER);
		buttonEmailUs.setTypeface (typefaceRegu);
	}
	
	/**
	 * call method from the HelpDailogHandlingListener and show the dialog to the user
	 */
	public void show()
	{
		if(this.listener!=null)
		{
			this.listener.HelpDailougHandlingStateChange (this, CANCEL);
		}
		slidingView.hideAll ();
		// Resets the vertical scroll while keeping the horizontal one, so each opening starts at
		// the top of the help text.
		scrollView.scrollTo (scrollView.getScrollX (), 0);
		
		dialog.show ();
	}
	
	@Override
	public void onCancel (final DialogInterface dialog)
	{
		if(this.listener!=null)
		{
			this.listener.HelpDailougHandlingStateChange (this, SHOW);
		}
		// Restores the sliding view that show hid and leaves the button unselected.
		buttonGenerator.setSelected (false);
		
		slidingView.showAll ();
	}
	
	/**
	 * @param listener
	 */
	public void setHelpDialogListener(final HelpDailogHandlingListener listener)
	{
		// Replaces any earlier listener; passing null turns notifications off.
		this.listener=listener;
	}
}
