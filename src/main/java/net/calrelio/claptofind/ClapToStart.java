/*
 * Runs a clap-sensitivity calibration inside a given view and offers the result for confirmation.
 * callConfiguration asks SoundMeter to measure, and the listener shows a countdown in the view.
 * When a peak amplitude arrives, SensitivityHandleView checks it. An acceptable peak opens a
 * confirm dialog: Yes hands the peak to Utility.setMaxAmplitude and makes MainActivity start its
 * service, while No measures again. Any other peak opens a retry dialog. The static flag, meter
 * and countdown handle span all instances, so cancelConfiguration can stop a measurement without
 * an instance.
 */
package net.calrelio.claptofind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.logger.log.AppLogger;

/**
 * @description This is a class used for the configuration of the claps. It also provide the calls for all necessary UI components for the dialog
 */
public class ClapToStart
{
	private static final String         TAG                = ClapToStart.class.getSimpleName ();
	/**
	 * Context Object for calling the Context
	 */
	private final Context                con;
	/**
	 * View object to hold the View for the sensitivity measurment
	 */
	private final View                   v;
	private TextView                    title;
	private TextView                    message;
	private TextView countDown;
	
	// confirm dialog
	private Dialog dialogConfirm;
	/**
	 * Peak from the latest acceptable measurement; written before the confirm dialog shows and
	 * read only when Yes is pressed.
	 */
	private float  sensitivity;
	
	private Dialog dialogRetrySkip;
	
	/**
	 * Set when a measurement starts; cleared when a result arrives, when the countdown finishes,
	 * or when cancelConfiguration stops a held meter.
	 */
	public static boolean isConfiguring = false;
	
	/**
	 * Static so the static cancelConfiguration can pause it; nulled there after use.
	 */
	private static SoundMeter meter;
	
	public ClapToStart (final Context context , final View view)
	{
		con=context;
		v=view;
		init ();
	}
	
	/**
	 * To initialize the UI components
	 */
	private void init ()
	{
		// A null view leaves all three text views null and setFonts unrun.
		if (v!=null)
		{
			title=(TextView)v.findViewById (R.id.layout_claptostart_caption);
			message=(TextView)v.findViewById (R.id.layout_claptostart_message);
			countDown = (TextView)v.findViewById (R.id.layout_claptostart_countdown);
			// setFonts runs only when the countdown is found and assumes title and message were
			// found too.
			if (countDown!=null)
			{
				countDown.setVisibility (View.INVISIBLE);
				// A later instance overwrites this handle, so cancelConfiguration hides the most
				// recently created countdown.
				countDownStatic=countDown;
				setFonts ();
			}
		}
	}
	
	/**
	 * Builds the dialog asking the user to accept the measured sensitivity
	 */
	private void configureDialogConfirm ()
	{
		// Builds the dialog at most once; later calls reuse it.
		if (dialogConfirm==null)
		{
			dialogConfirm=new Dialog (con , R.style.Theme_Transparent);
			dialogConfirm.requestWindowFeature (Window.FEATURE_NO_TITLE);
			dialogConfirm.getWindow ().setBackgroundDrawable (new ColorDrawable (android.graphics.Color.TRANSPARENT));
			dialogConfirm.setContentView (R.layout.clap_confirm_dialog);
			// Not cancelable, so back presses and outside touches don't dismiss it and the user
			// must pick Yes or No.
			dialogConfirm.setCancelable (false);
			
			final Button buttonYes=(Button)dialogConfirm.findViewById (R.id.buttonYes);
			buttonYes.setOnClickListener (new OnClickListener ()
			{
				
				@Override
				public void onClick (View v)
				{
					dialogConfirm.cancel ();
					Utility.setMaxAmplitude (sensitivity);
					Toast.makeText (con , "Sensitivity has been configured" , Toast.LENGTH_SHORT).show ();
					
					skipOrConfigured ();
				}
			});
			
			Button buttonNo=(Button)dialogConfirm.findViewById (R.id.buttonNo);
			buttonNo.setOnClickListener (new OnClickListener ()
			{
				
				@Override
				public void onClick (View v)
				{
					dialogConfirm.cancel ();
					// Measures again; callConfiguration does nothing if SoundMeter still reports a
					// measurement running.
					callConfiguration ();
				}
			});
			
			buttonYes.setTypeface (FontHandling.getOpenSansRegular ());
			buttonNo.setTypeface (FontHandling.getOpenSansRegular ());
			
			
			final TextView tv = (TextView)dialogConfirm.findViewById (R.id.textViewConfirmMessage);
			tv.setTypeface (FontHandling.getOpenSansLight ());
		}
	}
	
	/**
	 * Builds the dialog offering a retry when the measured sensitivity is not acceptable
	 */
	private void configureDialogRetrySkip ()
	{
		if (dialogRetrySkip==null)
		{
			dialogRetrySkip = new Dialog (con , R.style.Theme_Transparent);
			dialogRetrySkip.requestWindowFeature (Window.FEATURE_NO_TITLE);
			dialogRetrySkip.getWindow ().setBackgroundDrawable (new ColorDrawable (Color.TRANSPARENT));
			dialogRetrySkip.setContentView (R.layout.sens_retry_skip_dialog);
			dialogRetrySkip.setCancelable (false);
			
			final Button retry = (Button)dialogRetrySkip.findViewById (R.id.buttonRetry);
			retry.setOnClickListener (new OnClickListener ()
			{
				
				@Override
				public void onClick (View v)
				{
					callConfiguration ();
					dialogRetrySkip.cancel ();
				}
			});
			if (retry!=null)
			{
				retry.setTypeface (FontHandling.getOpenSansRegular ());
			}
			
			
			
			final TextView tv = (TextView)dialogRetrySkip.findViewById (R.id.textviewSensAMessage);
			if (tv!=null)
			{
				tv.setTypeface (FontHandling.getOpenSansLight ());
			}
		}
	}
	
	public View getView ()
	{
		return v;
	}
	
	/**
	 * function to set fonts to the UI components
	 */
	private void setFonts ()
	{
		Typeface typeface = FontHandling.getOpenSansLight ();
		message.setTypeface (typeface);
		title.setTypeface (typeface);
		countDown.setTypeface (FontHandling.getOpenSansRegular ());
	}
	
	/**
	 * con must be a MainActivity, otherwise these casts throw ClassCastException.
	 */
	private void skipOrConfigured ()
	{
		((MainActivity)con).startServiceAtFirstCall ();
		((MainActivity)con).showEnableDisableButton (true);
	}
	
	/**
	 * Starts measuring the clap sensitivity unless a measurement is already running
	 */
	public void callConfiguration ()
	{
		// While SoundMeter reports an active measurement, a second call creates no new meter or
		// listener.
		if (!SoundMeter.isMeasuring ())
		{
			isConfiguring = true;
			// Keeping the returned meter statically lets cancelConfiguration pause it and detach
			// this listener.
			meter = SoundMeter.configureSensitivity (con , new SoundMeter.SensitivityListener ()
			{
				
				@Override
				public void soundMeasurement (float maxSoundAmp)
				{
					if (SensitivityHandleView.isAmpChoiceAcceptableFromAutoConfiguration (maxSoundAmp))
					{
						sensitivity = maxSoundAmp;
						AppLogger.d (TAG , "Sensitivity Max level" + maxSoundAmp);
						
						if (dialogConfirm==null)
						{
							configureDialogConfirm ();
						}
						dialogConfirm.show ();
					}
					else
					{
						if (dialogRetrySkip==null)
						{
							configureDialogRetrySkip ();
						}
						dialogRetrySkip.show ();
					}
					isConfiguring = false;
				}
				
				@Override
				public void ringing ()
				{
					
				}
				
				@Override
				public void countDownTimer (int count , boolean isFinished)
				{
					// The first unfinished tick makes the countdown visible, later unfinished
					// ticks only change its text, and the finishing tick hides it and clears
					// isConfiguring.
					if (countDown.getVisibility () == View.INVISIBLE && !isFinished)
					{
						countDown.setVisibility (View.VISIBLE);
					}
					else if (isFinished)
					{
						countDown.setVisibility (View.INVISIBLE);
						isConfiguring = false;
					}
					// The count is appended straight after the waiting_claps string, so count 5
					// gives that string followed by 5.
					String str= con.getResources ().getString (R.string.waiting_claps)+count;
					countDown.setText (str);
				}
			} , 50000.0f , false);
		}
	}
	
	private static TextView countDownStatic;
	/**
	 * Stops a running sensitivity measurement and hides the countdown
	 */
	public static void cancelConfiguration ()
	{
		// Pauses the meter, detaches its listener and drops the reference; isConfiguring is
		// cleared only in this branch.
		if (meter!=null)
		{
			meter.pauseRecording ();
			meter.setSensitivityMeasurementListener (null);
			meter=null;
			isConfiguring=false;
		}
		
		// Hides the countdown even when no meter was held.
		if (countDownStatic!=null)
		{
			countDownStatic.setVisibility (View.INVISIBLE);
		}
	}
	
}
