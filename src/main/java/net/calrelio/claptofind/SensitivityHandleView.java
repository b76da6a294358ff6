/*
 * Drives the clap-sensitivity panel: a 0 to 100 seekbar shows the stored amplitude choice as a
 * percent of the stored maximum amplitude, and on release the percent is converted back to an
 * amplitude and stored. The detect button starts a calibration through SoundMeter, raising the
 * volume through the ringtone panel and showing a countdown until SoundMeter calls back; an
 * accepted measurement becomes the new maximum and the seekbar is refreshed. The same button stops
 * a ring left playing. SoundMeter notifies maxAmpChanged, which reruns refresh, and suspendApp
 * cancels a running calibration.
 */
package net.calrelio.claptofind;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.logger.log.AppLogger;

public class SensitivityHandleView implements SeekBar.OnSeekBarChangeListener, SoundMeter.NotifyMaxAmpChoice {

	private final MainActivity parentActivity;
	private TextView textviewProgress;

	/**
	 * Stored maximum amplitude, the 100% point of the seekbar; reloaded by refresh.
	 */
	private float maxProgress;
	private SeekBar seekbarSensitivity;
	/**
	 * Holds a percent from 0 to 100 after refresh and after every seekbar move, though it is first
	 * read as an amplitude.
	 */
	private float selectedSensitivity;
	private ViewGroup view;
	private Button buttonDetect;

	private TextView textviewSensMessage;
	private TextView textviewCountDownMessage;
	/**
	 * Set only when configureSensitivity gets a non-null meter, and cleared when the detect button
	 * stops its ring.
	 */
	private SoundMeter soundMeter = null;

	public SensitivityHandleView(MainActivity parent, ViewGroup layout) {
		view = layout;
		parentActivity = parent;

		textviewProgress = (TextView) view.findViewById(R.id.rightTextViewSensitivity);
		maxProgress = Utility.getMaxAmplitude();
		// Configuring seekbar
		seekbarSensitivity = (SeekBar) view.findViewById(R.id.seekbarSensitivity);
		seekbarSensitivity.setOnSeekBarChangeListener(this);
		seekbarSensitivity.setMax(100);

		buttonDetect = (Button) view.findViewById(R.id.buttonDetect);

		buttonDetect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three cases: a running calibration only gets a toast; a ring still playing is
				// paused, the label reset and the seekbar volume restored; otherwise a calibration
				// starts at full volume with the button hidden until a callback shows it again.
				if (SoundMeter.isMeasuring())
					Toast.makeText(parentActivity, "Please wait for ring to stop", Toast.LENGTH_SHORT).show();
				else {
					if (soundMeter != null && soundMeter.isRingPlaying) {
						soundMeter.pauseSong();
						soundMeter = null;
						buttonDetect.setText(parentActivity.getResources().getString(
								R.string.bottom_menu_sens_button_detect));
						parentActivity.getRingtoneSettigView().reqireFullVol(false);
					} else {
						configureSensitivity();
						parentActivity.getRingtoneSettigView().reqireFullVol(true);
						buttonDetect.setVisibility(View.INVISIBLE);
						textviewCountDownMessage.setVisibility(View.VISIBLE);
					}
				}

			}
		});

		// Both must be found before setFonts, which styles them; the click listener reads
		// textviewCountDownMessage only later, on a click.
		textviewSensMessage = (TextView) view.findViewById(R.id.textViewSensMessage);
		textviewCountDownMessage = (TextView) view.findViewById(R.id.sensDetectCountDown);

		setFonts();
		refresh();
		// Registered last, so a maxAmpChanged call reaches refresh only after every view is set
		// up.
		SoundMeter.setNotifyAmpChangeListener(this, parentActivity);

	}

	public void refresh() {
		maxProgress = Utility.getMaxAmplitude();

		// default or selected choice.

		selectedSensitivity = Utility.getRealAmpChoice();
		seekbarSensitivity.setMax(100);

		AppLogger.d("selectedamp ", "" + selectedSensitivity);

		// Stored amplitude is shown on the seekbar as a percentage of the maximum
		seekbarSensitivity.setProgress(Utility.getPercentFromValue(selectedSensitivity, maxProgress, true));
		// Back to a percent, as onProgressChanged keeps it, for a release with no move.
		selectedSensitivity = seekbarSensitivity.getProgress();
		AppLogger.d("Max progress", "" + maxProgress);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		selectedSensitivity = progress;
		textviewProgress.setText(progress + "%");

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Converts the percent back to an amplitude against maxProgress; nothing is stored while
		// the thumb is moving.
		float selectedAmpChoice = Utility.getValueFromPercent(maxProgress, selectedSensitivity, true);
		Utility.setTheAmpChoice(selectedAmpChoice);
		AppLogger.d("max progress", "" + selectedAmpChoice);
	}

	private void setFonts() {
		Typeface tf1 = Typeface.createFromAsset(parentActivity.getAssets(), "fonts/open_sans/OpenSans-Regular.ttf");
		Typeface contentfont = Typeface
				.createFromAsset(parentActivity.getAssets(), "fonts/open_sans/OpenSans-Light.ttf");
		((TextView) (view.findViewById(R.id.textViewSensitivityHeadingCaption))).setTypeface(tf1);
		((TextView) (view.findViewById(R.id.textviewLeftSensitivity))).setTypeface(contentfont);
		((TextView) (view.findViewById(R.id.rightTextViewSensitivity))).setTypeface(contentfont);
		textviewCountDownMessage.setTypeface(contentfont);
		textviewSensMessage.setTypeface(contentfont);
	}

	public void configureSensitivity() {
		if (!SoundMeter.isMeasuring()) {
			// The local meter shadows the field and is copied to it only when non-null, so a null
			// return keeps any earlier meter.
			SoundMeter soundMeter = SoundMeter.configureSensitivity(parentActivity, new SoundMeter.SensitivityListener() {

				@Override
				public void soundMeasurement(float sensitivityMaxLevel) {
					// An accepted level becomes the new maximum and refresh re-reads it; either
					// way the detect button returns and the countdown hides.
					if (isAmpChoiceAcceptableFromAutoConfiguration(sensitivityMaxLevel)) {
						Toast.makeText(parentActivity, "Sensitivity has been configured", Toast.LENGTH_SHORT).show();
						Utility.setMaxAmpChoiceFromAuto(sensitivityMaxLevel);
						SensitivityHandleView.this.refresh();
						AppLogger.d("Maximum Amp callback", sensitivityMaxLevel + "");
					} else {
						Toast.makeText(parentActivity, "Your clap sound is so weak \n Please try again",
								Toast.LENGTH_SHORT).show();
					}
					buttonDetect.setVisibility(View.VISIBLE);
					textviewCountDownMessage.setVisibility(View.INVISIBLE);
				}

				@Override
				public void countDownTimer(int tick, boolean isFinished) {
					if (isFinished) {

						// The Done label depends on the field having been set; a null field leaves
						// the label unchanged.
						if (SensitivityHandleView.this.soundMeter != null
								&& SensitivityHandleView.this.soundMeter.isRingPlaying) {
							buttonDetect.setText("Done");
						}
						textviewCountDownMessage.setVisibility(View.INVISIBLE);
						buttonDetect.setVisibility(View.VISIBLE);
					} else {
						String msg = parentActivity.getResources().getString(R.string.waiting_claps) + tick;
						textviewCountDownMessage.setText(msg);
					}
				}

				@Override
				public void ringing() {
					Toast.makeText(parentActivity, "Clap Detected", Toast.LENGTH_LONG).show();

				}

			}, 100000.0F, true);

			if (soundMeter != null) {
				this.soundMeter = soundMeter;
			}
		}
	}

	/**
	 * Truncates before comparing, so 2.9 becomes 2 and is rejected while 3.0 is accepted.
	 */
	public static boolean isAmpChoiceAcceptableFromAutoConfiguration(float ampChoice) {
		int amp = (int) ampChoice;
		if (amp > 2)
			return true;
		return false;
	}

	@Override
	public void maxAmpChanged() {
		refresh();
	}

	/**
	 * Acts only while a calibration runs: cancels it and restores the detect button with an empty,
	 * hidden countdown.
	 */
	public void suspendApp() {
		if (SoundMeter.isMeasuring()) {
			SoundMeter.cancelConfiguration();
			buttonDetect.setVisibility(View.VISIBLE);
			textviewCountDownMessage.setText("");
			textviewCountDownMessage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Puts the detect button's label back to its check text, replacing Done or the detect label.
	 */
	public void resetValues() {
		buttonDetect.setText(parentActivity.getString(R.string.check_text));
	}
}
