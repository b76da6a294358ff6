/*
 * Binds the alert-settings panel to stored preferences: the constructor looks up the views,
 * registers this object as listener on the volume seekbar, the ringtone search button and eight
 * state buttons, then calls refresh to copy stored choices onto them. User actions flow back the
 * other way. The seekbar sets the music-stream volume, and flash, sound and vibrate store the
 * flash choice and alert mode. The five timeout buttons store a timeout of 5 to 25, kept as a
 * single selection through lastAlarmTime. The picker's result goes to the activity, which can then
 * call refreshRingToneSelected, and reqireFullVol lets other code raise the stream to maximum and
 * later restore the seekbar's volume.
 */
package net.calrelio.claptofind;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import net.calrelio.claptofind.statebutton.StateButton;

/**
 * The annotation lets hasVibration call Vibrator.hasVibrator, which needs API 11; that call is
 * guarded by an SDK_INT check at run time.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RingtoneSettingHandling implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		StateButton.OnStateButtonClickListener {

	private Button buttonRingtoneSearch;
	private Activity mainActivity;
	private TextView textViewRingtoneSelected;
	/**
	 * Kept as a float so onProgressChanged divides without integer truncation; it is also the
	 * seekbar's maximum.
	 */
	private float maxVolume;

	private SeekBar seekbar;
	private TextView textview;
	/**
	 * Last value reported by the seekbar; onStopTrackingTouch stores and applies it, and
	 * reqireFullVol(false) restores the stream to it.
	 */
	private int currentVolume;
	private AudioManager audioManager;
	private ViewGroup view;

	private StateButton stateButtonFlash;
	private StateButton stateButtonSound;
	private StateButton stateButtonVibrate;
	private StateButton stateButton5sec;
	private StateButton stateButton10sec;
	private StateButton stateButton15sec;
	private StateButton stateButton20sec;
	private StateButton stateButton25sec;
	/**
	 * Timeout of the selected timeout button, normally 5, 10, 15, 20 or 25, or whatever stored
	 * value selectTime received; unSelectLastTime uses it to find the button to clear.
	 */
	private int lastAlarmTime;

	public RingtoneSettingHandling(ViewGroup viewgroup, AudioManager am, Activity parent) {
		view = viewgroup;
		audioManager = am;
		mainActivity = parent;
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		textview = (TextView) viewgroup.findViewById(R.id.textViewRightRingtone);
		textViewRingtoneSelected = (TextView) view.findViewById(R.id.textviewRingtoneText);
		seekbar = (SeekBar) view.findViewById(R.id.seekbarVolume);
		seekbar.setOnSeekBarChangeListener(this);
		// The seekbar counts raw volume steps from 0 to the stream maximum, not percent.
		seekbar.setMax((int) maxVolume);

		buttonRingtoneSearch = (Button) viewgroup.findViewById(R.id.buttonSearchRingtone);
		buttonRingtoneSearch.setOnClickListener(this);

		stateButtonFlash = new StateButton((Button) view.findViewById(R.id.buttonFlash));
		stateButtonFlash.setDrawable(R.drawable.button_selected, R.drawable.button_unselected);
		stateButtonFlash.setButtonTextColor(mainActivity.getResources().getColor(R.color.white),
				mainActivity.getResources().getColor(R.color.black));
		stateButtonFlash.setOnClickListener(this);

		stateButtonSound = new StateButton((Button) view.findViewById(R.id.buttonSound));
		stateButtonSound.setDrawable(R.drawable.button_selected, R.drawable.button_unselected);
		stateButtonSound.setButtonTextColor(mainActivity.getResources().getColor(R.color.white),
				mainActivity.getResources().getColor(R.color.black));
		stateButtonSound.setOnClickListener(this);

		stateButtonVibrate = new StateButton((Button) view.findViewById(R.id.buttonVibration));
		stateButtonVibrate.setDrawable(R.drawable.button_selected, R.drawable.button_unselected);
		stateButtonVibrate.setButtonTextColor(mainActivity.getResources().getColor(R.color.white),
				mainActivity.getResources().getColor(R.color.black));

		stateButtonVibrate.setOnClickListener(this);
		// The five timeout buttons get image drawables and no text colours, unlike the three alert
		// buttons.
		stateButton5sec = new StateButton((Button) view.findViewById(R.id.buttonWatch5sec));
		stateButton5sec.setDrawable(R.drawable.watch_5_min, R.drawable.watch_5_min_selected);
		stateButton5sec.setOnClickListener(this);

		stateButton10sec = new StateButton((Button) view.findViewById(R.id.buttonWatch10sec));
		stateButton10sec.setDrawable(R.drawable.watch_10_min, R.drawable.watch_10_min_selected);
		stateButton10sec.setOnClickListener(this);

		stateButton15sec = new StateButton((Button) view.findViewById(R.id.buttonWatch15sec));
		stateButton15sec.setDrawable(R.drawable.watch_15_min, R.drawable.watch_15_min_selected);
		stateButton15sec.setOnClickListener(this);

		stateButton20sec = new StateButton((Button) view.findViewById(R.id.buttonWatch20sec));
		stateButton20sec.setDrawable(R.drawable.watch_20_min, R.drawable.watch_20_min_selected);
		stateButton20sec.setOnClickListener(this);

		stateButton25sec = new StateButton((Button) view.findViewById(R.id.buttonWatch25sec));
		stateButton25sec.setDrawable(R.drawable.watch_25_min, R.drawable.watch_25_min_selected);
		stateButton25sec.setOnClickListener(this);
		// refresh must run after every button exists, since it selects them from stored choices;
		// setFonts then sets the vibrate button's selection once more from hasVibration.
		refresh();
		setFonts();
	}

	/**
	 * For the activity to call once the ringtone picker returns, so the label shows the newly
	 * stored ringtone's title.
	 */
	public void refreshRingToneSelected() {
		textViewRingtoneSelected.setText(getTheName(Utility.getTheSongSelected()));
	}

	/**
	 * Vibrate selection is set three times here; the last, from hasVibration, wins, so on a device
	 * with a vibrator it shows selected even when the stored mode is SOUND_ONLY.
	 */
	public void refresh() {
		stateButtonVibrate.setSelected(hasVibration());
		// setProgress triggers onProgressChanged when the value changes, which updates
		// currentVolume and the percent label.
		seekbar.setProgress(Utility.getTheVolChoiceApp());
		// A stored mode outside the four constants leaves sound and vibrate selections as they
		// were.
		switch (Utility.getTheAlertModeChoice()) {
		case Utility.SOUND_ONLY:
			stateButtonSound.setSelected(true);
			stateButtonVibrate.setSelected(false);
			break;

		case Utility.VIBRATE_ONLY:
			stateButtonVibrate.setSelected(true);
			stateButtonSound.setSelected(false);
			break;
		case Utility.SOUND_AND_VIBRATE:
			stateButtonSound.setSelected(true);
			stateButtonVibrate.setSelected(true);
			break;
		case Utility.NO_SOUND_AND_VIBRATE:
			stateButtonSound.setSelected(false);
			stateButtonVibrate.setSelected(false);
			break;
		}
		if (Utility.getFlashChoice()) {
			stateButtonFlash.setSelected(true);
		} else {
			stateButtonFlash.setSelected(false);
		}

		if (hasVibration())
			stateButtonVibrate.setSelected(true);
		else
			stateButtonVibrate.setSelected(false);
		textViewRingtoneSelected.setText(getTheName(Utility.getTheSongSelected()));
		// Only the stored timeout's button is selected here; buttons selected earlier stay as they
		// are.
		selectTime(Utility.getTheRingtoneTimeoutChoice());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		currentVolume = progress;
		// Example: stream maximum 15 and progress 7 give (7 / 15.0) * 100 = 46.67, truncated to
		// 46%.
		int txt = (int) ((progress / maxVolume) * 100);
		textview.setText(txt + "%");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Saved and applied only on release, not on each move; flag 0 shows no volume UI.
		Utility.setTheVolChoiceApp(currentVolume);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
	}

	/**
	 * checkToGoFurther first blocks any click, even on a timeout button, while flash, sound and
	 * vibrate are all unselected, reselecting the clicked button and storing nothing. Otherwise
	 * the alert buttons store their own state and a timeout button becomes the single selected
	 * timeout.
	 */
	@Override
	public void onClick(StateButton button) {
		if (checkToGoFurther(button)) {
			if (button == stateButtonFlash || button == stateButtonSound || button == stateButtonVibrate) {

				if (button == stateButtonFlash) {
					boolean isflash = false;
					try {
						// A thrown check counts as no flash, so the button is unselected and the
						// toast shown.
						isflash = FlashHandling.isFlashAvailable(mainActivity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (isflash) {
						if (button.isSelected()) {
							Utility.setFlashChoice(true);
						} else {
							Utility.setFlashChoice(false);
						}
					} else {
						// The stored flash choice is left as it was when the hardware check fails.
						button.setSelected(false);
						Toast.makeText(mainActivity, "Flash Light is not available", Toast.LENGTH_SHORT).show();
					}

				} else if (button == stateButtonSound || button == stateButtonVibrate) {
					if (button == stateButtonVibrate) {
						if (!hasVibration()) {
							button.setSelected(false);
							Toast.makeText(mainActivity, "Vibration is not available", Toast.LENGTH_SHORT).show();
						} else {
							// Alert mode is derived from both buttons' current selection, so sound
							// and vibrate clicks write it only through setUtilityAlertMode.
							setUtilityAlertMode();
						}
					} else {
						setUtilityAlertMode();
					}
				}
			} else {
				// Example: timeout 10 stored, user taps the 20 button: the 10 button is cleared,
				// 20 is forced selected and 20 is stored. Tapping the already selected button
				// clears and reselects it, so it stays chosen.
				unSelectLastTime(button);

				if (button == stateButton5sec) {
					lastAlarmTime = 5;
				} else if (button == stateButton10sec) {
					lastAlarmTime = 10;
				} else if (button == stateButton15sec) {
					lastAlarmTime = 15;
				} else if (button == stateButton20sec) {
					lastAlarmTime = 20;
				} else if (button == stateButton25sec) {
					lastAlarmTime = 25;
				}
				Utility.setTheRingtoneTimeoutChoice(lastAlarmTime);
			}
		}
	}

	/**
	 * Maps the two selections onto one of four modes; the four branches cover every combination.
	 */
	private void setUtilityAlertMode() {
		if (stateButtonSound.isSelected() && stateButtonVibrate.isSelected()) {
			Utility.setTheAlertModeChoice(Utility.SOUND_AND_VIBRATE);
		} else if (!stateButtonSound.isSelected() && stateButtonVibrate.isSelected()) {
			Utility.setTheAlertModeChoice(Utility.VIBRATE_ONLY);
		} else if (stateButtonSound.isSelected() && !stateButtonVibrate.isSelected()) {
			Utility.setTheAlertModeChoice(Utility.SOUND_ONLY);
		} else if (!stateButtonSound.isSelected() && !stateButtonVibrate.isSelected()) {
			Utility.setTheAlertModeChoice(Utility.NO_SOUND_AND_VIBRATE);
		}
	}

	/**
	 * Returns false when flash, sound and vibrate are all unselected, after reselecting the given
	 * button so one alert method stays on.
	 */
	private boolean checkToGoFurther(StateButton stateButton) {
		if (!stateButtonFlash.isSelected() && !stateButtonSound.isSelected() && !stateButtonVibrate.isSelected()) {
			stateButton.setSelected(true);
			return false;
		}
		return true;

	}

	/**
	 * Clears only the button for lastAlarmTime, so a value matching no button clears nothing
	 * before the clicked button is selected.
	 */
	private void unSelectLastTime(StateButton button) {
		switch (lastAlarmTime) {
		case 5:
			stateButton5sec.setSelected(false);
			break;
		case 10:
			stateButton10sec.setSelected(false);
			break;
		case 15:
			stateButton15sec.setSelected(false);
			break;
		case 20:
			stateButton20sec.setSelected(false);
			break;
		case 25:
			stateButton25sec.setSelected(false);
			break;
		}

		if (!button.isSelected())
			button.setSelected(true);
	}

	/**
	 * lastAlarmTime takes the value even when it matches no button; for example 0 selects nothing
	 * and the next timeout click clears nothing.
	 */
	private void selectTime(int time) {
		switch (time) {
		case 5:
			stateButton5sec.setSelected(true);
			break;
		case 10:
			stateButton10sec.setSelected(true);
			break;
		case 15:
			stateButton15sec.setSelected(true);
			break;
		case 20:
			stateButton20sec.setSelected(true);
			break;
		case 25:
			stateButton25sec.setSelected(true);
			break;
		}
		lastAlarmTime = time;
	}

	/**
	 * Opens the system ringtone picker for ringtones, with no silent entry, a default entry and
	 * the stored URI preselected.
	 */
	@Override
	public void onClick(View v) {
		if (v == buttonRingtoneSearch) {
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone");
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
			Uri songuri = Uri.parse(Utility.getTheSongSelected());
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, songuri);
			// The result arrives in the activity's onActivityResult, not here.
			mainActivity.startActivityForResult(intent, Utility.REQUEST_CODE_FOR_MUSIC_PICKER);
		}

	}

	/**
	 * Returns the ringtone's title, or the literal placeholder when the stored string is null or
	 * RingtoneManager gives no Ringtone for it.
	 */
	private String getTheName(String selected) {
		String noRing = "NO--RINGTONE--SET";
		if (selected != null) {
			Uri songuri = Uri.parse(selected);
			Ringtone ring = RingtoneManager.getRingtone(mainActivity, songuri);
			if (ring != null)
				noRing = ring.getTitle(mainActivity);
		}
		return noRing;
	}

	/**
	 * The regular face goes to the section caption and the three alert buttons, the light face to
	 * the other labels.
	 */
	private void setFonts() {
		Typeface tf1 = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/open_sans/OpenSans-Regular.ttf");
		Typeface contentfont = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/open_sans/OpenSans-Light.ttf");
		((TextView) (view.findViewById(R.id.VolumeCaption))).setTypeface(contentfont);
		((TextView) (view.findViewById(R.id.textViewAlertSettingsCaption))).setTypeface(tf1);
		((TextView) (view.findViewById(R.id.ringtoneCaption))).setTypeface(contentfont);
		((TextView) (view.findViewById(R.id.textviewRingtoneText))).setTypeface(contentfont);
		((TextView) (view.findViewById(R.id.textViewRightRingtone))).setTypeface(contentfont);
		((TextView) (view.findViewById(R.id.textViewLeftRingtone))).setTypeface(contentfont);
		((TextView) (view.findViewById(R.id.AlertCaption))).setTypeface(contentfont);
		((TextView) (view.findViewById(R.id.soundCaption))).setTypeface(contentfont);
		Typeface tf3 = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/open_sans/OpenSans-Regular.ttf");
		Button vib = (Button) (view.findViewById(R.id.buttonVibration));
		vib.setTypeface(tf3);
		Log.i("DEBUG", "Vibration: " + hasVibration());

		// vib is the same view passed to stateButtonVibrate, so its selection again follows only
		// vibrator presence.
		vib.setSelected(hasVibration());
		((Button) (view.findViewById(R.id.buttonFlash))).setTypeface(tf3);
		((Button) (view.findViewById(R.id.buttonSound))).setTypeface(tf3);
	}

	/**
	 * SensitivityHandleView calls this around clap detection: true raises the music stream to its
	 * maximum, false restores currentVolume, the seekbar's last value, not the volume before the
	 * raise.
	 */
	public void reqireFullVol(boolean isRequire) {
		if (isRequire) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) maxVolume, 0);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		}
	}

	/**
	 * Before API 11 Vibrator has no hasVibrator, so any non-null vibrator service counts; from API
	 * 11 the device must report a vibrator.
	 */
	private boolean hasVibration() {
		Vibrator vibr = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
		if ((vibr != null) && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && vibr.hasVibrator()) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB))) {
			return true;
		} else
			return false;
	}
}
