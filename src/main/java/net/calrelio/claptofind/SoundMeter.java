/*
 * Detects a run of sharp loudness rises (claps) from the microphone and raises an alert.
 * startRecording points a MediaRecorder at /dev/null and calls detectSound, whose Timer posts a
 * sampling Runnable to the Handler every 20 ms. Each sample is the recorder's peak smoothed by an
 * EMA and kept in a five-slot history. Three rises inside the clap-reset window call reactToSound,
 * which plays the chosen song, vibrates, blinks the flash and wakes the screen as the alert
 * settings allow. The same loop also times a sensitivity measurement or ring test for
 * SensitivityListener; pauseRecording and pauseSong tear this down.
 */
package net.calrelio.claptofind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.logger.log.AppLogger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.calrelio.claptofind.ScreenOnOffBroadCast.ScreenOnOffBroadCast;
import net.calrelio.claptofind.broadcastreceivers.NotificationSoundReceiver;

public class SoundMeter {

	public static final String KEY_REMOVE_NOTIFICATION = "net.calrelio.claptofind.SoundMeter.pauseSound";
	/**
	 * Shared through the static accessors; it is set true only after a recorder start succeeds and
	 * false only in pauseRecording, so configureSensitivity returns null instead of starting a
	 * second run while it is set.
	 */
	private static boolean isSoundMeterOn = false;

	private static SoundMeter sharedInstance;
	Context context;
	Handler mHandler;
	Runnable runnable;
	TimerTask timerTask;
	private Timer timer;
	private boolean isForMeasurement = false;
	private boolean respondByRing = false;
	MediaRecorder mRecorder;
	CountDownTimer countDownTimer;

	private NotifyMaxAmpChoice changedMaxAmpListener;
	private FlashHandling flashHandling = null;
	/**
	 * Number of samples a measurement or ring test lasts; configureSensitivity sets it to millisec
	 * / 250.
	 */
	private int noOfCallRequiredInMeasurement = 10;
	private int call = 0;
	/**
	 * Weight of the newest sample in getAmplitudeEMA; at 0.5 the old average and the new sample
	 * count equally.
	 */
	private static final double EMA_FILTER = 0.5f;

	private float mEMA = 0.0f;
	private float maximumAmp = 0;

	/**
	 * Samples between remaining-time reports sent to SensitivityListener during a timed run.
	 */
	private final static int clapDivisor = 40;
	/**
	 * Milliseconds after the latest counted clap before a partial clap count drops back to zero.
	 */
	private final static int DELAY_FOR_CLAP_RESET = 600;
	private final static int NUMBER_OF_CLAPS = 3;

	int countOfClaps;
	private static final String TAG = SoundMeter.class.getSimpleName();
	
	private float[] ampValues = new float[5];// this is the size of the number of entries to consider for the differences between 2 Max values

	public ClapMonitoringService parentService;

	private SoundMeter(Context con) {
		context = con;
		mHandler = new Handler();
		countOfClaps = 0;
		for (int i = 0; i < ampValues.length; i++) {
			ampValues[i] = 0.0f;
		}

	}

	/**
	 * Lazily creates the singleton with the first caller's context; every call then clears the
	 * measurement and ring flags and the peak, so a caller that wants a mode must set it after
	 * this call, as configureSensitivity does.
	 */
	public static SoundMeter getInstance(Context con) {
		if (sharedInstance == null) {
			sharedInstance = new SoundMeter(con);
		}
		sharedInstance.isForMeasurement = false;
		sharedInstance.respondByRing = false;
		sharedInstance.maximumAmp = 0;
		return sharedInstance;
	}

	protected void startRecording() {

		AppLogger.d(TAG, "in start recording");
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		} catch (Exception e) {
			Toast.makeText(context, "Please check if the MIC is not being used by any other app", Toast.LENGTH_LONG)
					.show();
		}
		try {
			// Without an audio source these calls throw, and the failure is handled below.
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile("/dev/null");
			mRecorder.prepare();
			mRecorder.start();
			// Set only after start() succeeds, so pauseRecording() calls stop() only on a recorder
			// that actually started.
			isSoundMeterOn = true;

			mEMA = 0.0f;

			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// The alert choice sets the static sound and vibration flags that playSong reads
			// later.
			int alertChoiceSelected = Utility.getTheAlertModeChoice();
			setPhoneForAlert(audioManager, alertChoiceSelected);
			detectSound();

		} catch (IOException e) {
			AppLogger.e(TAG, "prepare() failed");
		} catch (Exception e) {
			Toast.makeText(context, "MIC already in use.", Toast.LENGTH_LONG).show();
			Utility.setServiceStarted(false);
			context.stopService(new Intent(context, ClapMonitoringService.class));

			if (sensitivityListener != null) {
				if (!respondByRing) {
					sensitivityListener.countDownTimer(-1, true);
				}
			}
		}
		// Built on every start, even after a failure; the sampling Runnable starts it once a clap
		// is counted, and when it runs out the partial clap count is dropped.
		mCountDownTimerCountClaps = new CountDownTimer(DELAY_FOR_CLAP_RESET, 50) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				countOfClaps = 0;
				isClapTimerStarted = false;
				mCountDownTimerCountClaps.cancel();
			}
		};
	}

	boolean isReadyToDetect = true;

	/**
	 * Posts a non-clearable notification with id 0, which pauseSong cancels; tapping it broadcasts
	 * KEY_REMOVE_NOTIFICATION to the receiver registered here for the service.
	 */
	private void displayPlayingNotification() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent("test");
		intent.setAction(KEY_REMOVE_NOTIFICATION);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

		notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
		notificationBuilder.setContentText(context.getResources().getString(R.string.device_found));
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		notificationBuilder.setContentIntent(pendingIntent);
		Notification songPlayingNotification = notificationBuilder.build();
		songPlayingNotification.flags |= Notification.FLAG_NO_CLEAR;
		NotificationSoundReceiver notificationSoundReceiver = new NotificationSoundReceiver(parentService);
		notificationManager.notify(0, songPlayingNotification);
		context.registerReceiver(notificationSoundReceiver, new IntentFilter(KEY_REMOVE_NOTIFICATION));
	}

	MediaPlayer mediaPlayerInstance;
	public static NotificationManager notificationManager;

	/**
	 * The player is created only when sound is allowed or in ring mode, and reused while it
	 * exists; isRingPlaying keeps a second call from restarting it. Vibration and flash are
	 * skipped in ring mode, where the listener hears about it through ringing().
	 */
	public void playSong() {

		displayPlayingNotification();
		Uri songUri = Uri.parse(Utility.getTheSongSelected());
		if (Utility.isSoundOn || respondByRing) {
			if (mediaPlayerInstance == null) {
				mediaPlayerInstance = MediaPlayer.create(context, songUri);
			}

		}
		if (!isRingPlaying) {
			if (mediaPlayerInstance != null && !mediaPlayerInstance.isPlaying()) {
				mediaPlayerInstance.start();
				isRingPlaying = true;
			}
		}
		if (Utility.isVibrationOn && !respondByRing) {
			startThePhoneVib();
		} else {
			isVibrationOn = false;
		}
		unlockScreen();
		try {
			if (FlashHandling.isFlashAvailable(context) && Utility.getFlashChoice() && !respondByRing) {
				flashHandling = new FlashHandling();
				flashHandling.startBlinking();
				isFlashOn = true;
			}
		} catch (Exception e) {
		}
		if (sensitivityListener != null) {
			if (respondByRing) {
				sensitivityListener.ringing();
			}
		}
	}

	Vibrator v;
	public boolean isFlashOn;
	public boolean isRingPlaying;
	public boolean isVibrationOn;

	/**
	 * Undoes each part of playSong and releases the wake lock. With the screen on and the meter
	 * running it also stops recording; pauseRecording clears isSoundMeterOn before calling back
	 * here, so the nested call does not loop.
	 */
	public void pauseSong() {
		isRingPlaying = false;
		if (notificationManager != null) {
			notificationManager.cancel(0);
		}
		if (mediaPlayerInstance != null) {

			if (mediaPlayerInstance.isPlaying()) {
				mediaPlayerInstance.stop();
			}
			mediaPlayerInstance.release();
			mediaPlayerInstance = null;
		}
		if (v != null) {
			v.cancel();
			isVibrationOn = false;
		}
		if (flashHandling != null) {
			flashHandling.stopBlinking();
			flashHandling = null;
			isFlashOn = false;
		}
		lockScreen();
		countOfClaps = 0;
		if (ScreenOnOffBroadCast.isScreenOn() && isSoundMeterOn) {
			pauseRecording();
		}
	}

	CountDownTimer mCountDownTimerCountClaps;
	PowerManager.WakeLock wakeLock;
	boolean isFromClap;
	boolean isClapTimerStarted;

	/**
	 * Cancels the timeout countdown and the sampling timer before releasing the recorder. Outside
	 * measurement and ring mode it also stops the alert; isForMeasurement is cleared last so the
	 * check above still sees it.
	 */
	public void pauseRecording() {
		AppLogger.d("Call service", "In side PauseRecording");
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}

		if (mRecorder != null) {
			if (isSoundMeterOn) {
				try {
					mRecorder.stop();
				} catch (RuntimeException r) {

				}
			}
			mRecorder.release();

		}
		// Released and cleared even when the recorder never started, so the next startRecording()
		// always builds a new one.
		mRecorder = null;

		isSoundMeterOn = false;
		if (!isForMeasurement) {
			if (!respondByRing) {
				pauseSong();
			}
		}

		isForMeasurement = false;
	}

	private void lockScreen() {

		// Releases only a held lock; with default reference counting this one release undoes the
		// single acquire made in unlockScreen.
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}

	}

	private void detectSound() {

		// Timed runs restart the sample count and send a first remaining-time report; since call
		// was just zeroed the check always passes. For 3000 ms, n = 12 and (12 - 0) / 40 reports
		// 0.
		if (isForMeasurement || respondByRing) {
			call = 0;
			if ((call % clapDivisor) == 0) {
				if (sensitivityListener != null) {
					sensitivityListener.countDownTimer((noOfCallRequiredInMeasurement - call) / clapDivisor, false);
				}
			}
		}

		maximumAmp = 0;

		runnable = new Runnable() {

			public void run() {

				float ampSet = Utility.getTheAmpChoice(); // Need Sensitivity
															// value
				long timeoutSet = Utility.getTheRingtoneTimeoutChoice();

				if (mRecorder != null) {

					amplitudePrevious = ampDetected;
					ampDetected = getAmplitudeEMA();
					AppLogger.d(TAG,"Amp detector " + ampDetected + " Need EMp " + ampSet + " Clap Number " + countOfClaps);

				}
				// The reset window opens at the first sample after a clap; each new clap cancels
				// it so it reopens from the latest clap, so three claps must each follow the
				// previous one within about 600 ms.
				if (countOfClaps > 0) {
					if (!(isClapTimerStarted)) {
						mCountDownTimerCountClaps.start();
						isClapTimerStarted=true;
					}
				}
				if (maximumAmp < ampDetected) {
					maximumAmp = ampDetected;
				}

				if (isForMeasurement || respondByRing) {
					call++;

					// Once the sample budget is used, recording stops and a measurement reports
					// the loudest smoothed sample seen.
					if (call >= noOfCallRequiredInMeasurement) {
						pauseRecording();
						if (sensitivityListener != null) {
							if (!respondByRing) {
								sensitivityListener.soundMeasurement(maximumAmp);

							}
						}

					}
					if ((call % clapDivisor) == 0) {
						if (sensitivityListener != null) {
							// Whole report periods left, by integer division: n = 120 and call =
							// 40 give (120 - 40) / 40 = 2, and 0 marks the run finished.
							int leftOverTime = (noOfCallRequiredInMeasurement - call) / clapDivisor;
							boolean finished = false;
							if (leftOverTime == 0) {
								finished = true;
							}

							sensitivityListener.countDownTimer(leftOverTime, finished);
						}
					}

				}
				// Moves each stored sample one slot older, dropping the one in slot 4, before the
				// newest goes into slot 0.
				for (int i = 3; i >= 0; i--) {
					ampValues[i + 1] = ampValues[i];
				}
				ampValues[0] = ampDetected;

				float amplitudeDifference = ampDetected - amplitudePrevious;

				// At sensitivity 3 or below the rise check is forced to pass, so any loud enough
				// sample is tested for a clap.
				if (ampSet <= 3) {
					amplitudeDifference = 1;
				}

				if (ampDetected > ampSet) {

					// Claps are counted only while recording and not measuring, and only on a
					// sample no lower than the one before.
					if (mRecorder != null && isSoundMeterOn && amplitudeDifference >= 0 && !isForMeasurement) {
						// ratio of consecutive amplitude samples in percent; a clap shows a sharp rise
						float risePercent1,risePercent2;
						risePercent1 = (ampValues[0] / ampValues[1]) * 100;
						risePercent2 = (ampValues[1] / ampValues[2]) * 100;
						AppLogger.d(TAG, "Amp detector " + ampValues[0]);
						AppLogger.d(TAG, "Amp detector " + ampValues[1]);
						AppLogger.d(TAG, "Amp detector " + risePercent1);
						AppLogger.d(TAG, "Amp detector " + ampValues[1]);
						AppLogger.d(TAG, "Amp detector " + ampValues[2]);
						AppLogger.d(TAG, "Amp detector " + risePercent2);

						// A jump of more than six times over either of the last two steps counts
						// as a clap: 1.0 then 6.5 gives 650. A zero earlier sample makes the float
						// ratio infinite, which also passes.
						if (risePercent2 > 600 || risePercent1 > 600) {

							if (mCountDownTimerCountClaps != null) {
								if (isClapTimerStarted) {
									mCountDownTimerCountClaps.cancel();
									isClapTimerStarted = false;
								}
							}

							countOfClaps++;
							// Resets the level, and the history behind this sample, so the next
							// sample sees no rise from this clap and the same clap is not counted
							// twice.
							ampDetected = 1;
							ampValues[1] = ampValues[0];
							// The third clap triggers the alert; in ring mode it also ends the
							// test and reports it finished.
							if (countOfClaps == NUMBER_OF_CLAPS) {

								reactToSound(timeoutSet);
								if (respondByRing) {
									if (isSoundMeterOn) {
										pauseRecording();
										respondByRing = false;
										if (sensitivityListener != null) {
											sensitivityListener.countDownTimer(-1, true);
										}
									}
								}
							}
						}
					}

				}
			}

		};

		// The Timer thread only posts, so sampling and all the state it touches run on the looper
		// the Handler took when the instance was built.
		timerTask = new TimerTask() {

			@Override
			public void run() {

				mHandler.post(runnable);

			}
		};

		timer = new Timer();
		// No initial delay, then one sample every 20 ms.
		timer.scheduleAtFixedRate(timerTask, 0, 20);

	}

	float amplitudePrevious;
	float ampDetected;

	private void startThePhoneVib() {
		v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) {
			// Start without a delay
			// Vibrate for 500 milliseconds
			// Sleep for 1000 milliseconds
			long[] pattern = { 0, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500,
					1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500,
					1000, 500, 1000, 500 };

			// Nineteen 500 ms pulses with 1000 ms gaps, about 27.5 s in all, played once since the
			// repeat index is -1.
			v.vibrate(pattern, -1);
			isVibrationOn = true;
		} else {
			Toast.makeText(context, "This device does not support vibrate", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * timeoutSet picks the reaction: FROM_PHONE rings until stopped from the phone, ON_CLAP
	 * toggles the alert on each three-clap run with a 3 s pause before the next, and any other
	 * value is a timeout in seconds after which the countdown ends the alert. A peak above the
	 * stored maximum is then saved and the listener told.
	 */
	private void reactToSound(long timeoutSet) {
		countOfClaps = 0;
		if (timeoutSet == Utility.FROM_PHONE) {
			isFromClap = false;
			if (!isRingPlaying && !isVibrationOn) {
				playSong();

			}
			unlockScreen();
		} else if (timeoutSet == Utility.ON_CLAP) {

			isFromClap = true;
			if (isReadyToDetect) {
				
				if (!isRingPlaying && !isVibrationOn) {
					playSong();

					unlockScreen();
					isReadyToDetect = false;
				} else if (isRingPlaying || isVibrationOn) {
					// Screen on: pauseRecording also stops the song; screen off: only the song
					// stops and listening goes on.
					if (ScreenOnOffBroadCast.isScreenOn()) {
						pauseRecording();
					} else {
						pauseSong();
					}
					isReadyToDetect = false;
				}
				createAndStartTheCountDownTimer(3);
			}
		} else {
			isFromClap = false;
			if (!isRingPlaying && !isVibrationOn) {
				createAndStartTheCountDownTimer(timeoutSet);

				playSong();

				unlockScreen();
			}

		}
		float maxInternalSetValue = Utility.getMaxAmplitude();
		if (maximumAmp > maxInternalSetValue) {
			Utility.detectNewChangeMax(maximumAmp);
			if (changedMaxAmpListener != null) {
				changedMaxAmpListener.maxAmpChanged();
			}
		}

		// Starts the peak over for the next trigger.
		maximumAmp = 0;

	}

	private void unlockScreen() {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// One wake lock is made and reused, and acquired only when not held, so the single release
		// in lockScreen frees it.
		if (wakeLock == null) {
			wakeLock = pm
					.newWakeLock(
							(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP),
							"tag");
		}
		if (wakeLock != null) {
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		}
	}

	public void setPhoneForAlert(AudioManager audioManager, int choice) {
		switch (choice) {
		case Utility.SOUND_AND_VIBRATE:
			Utility.isSoundOn = true;
			Utility.isVibrationOn = true;
			break;

		case Utility.NO_SOUND_AND_VIBRATE:
			Utility.isSoundOn = false;
			Utility.isVibrationOn = false;

			break;

		case Utility.SOUND_ONLY:
			Utility.isSoundOn = true;
			Utility.isVibrationOn = false;

			break;

		case Utility.VIBRATE_ONLY:
			Utility.isSoundOn = false;
			Utility.isVibrationOn = true;
			break;

		// Follows the ringer: vibrate mode gives vibration only, normal gives sound only, silent
		// turns both off.
		case Utility.PHONE_SETTINGS:

			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
				Utility.isVibrationOn = true;
			} else {
				Utility.isVibrationOn = false;
			}

			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				Utility.isSoundOn = true;
			} else {
				Utility.isSoundOn = false;
			}

			break;

		// An unknown choice leaves the previous flags in place.
		default:
			break;
		}
	}

	public float getAmplitude() {
		// getMaxAmplitude gives the peak since its last call, up to 32767, so the result runs from
		// 0 to about 12.1.
		if (mRecorder != null)
			return (mRecorder.getMaxAmplitude() / 2700.0f);
		else
			return 0;

	}

	public float getAmplitudeEMA() {
		double amp = getAmplitude();
		// With weight 0.5, a previous 2 and a new 10 give 6; startRecording resets the average to
		// 0.
		mEMA = (float) (EMA_FILTER * amp + (mEMA * (1.0 - EMA_FILTER)));

		return mEMA;
	}

	private void createAndStartTheCountDownTimer(long timeoutSet) {
		// Seconds to milliseconds: 3 gives 3000. Ticks do nothing; only onFinish acts.
		long timeoutInMiliSecs = 1000 * timeoutSet;
		countDownTimer = new CountDownTimer(timeoutInMiliSecs, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {

				// After a timeout the alert and recording stop, and listening restarts only when
				// the screen is off; in ON_CLAP mode the end only re-enables clap toggling.
				if (!isFromClap) {
					pauseRecording();
					if (!ScreenOnOffBroadCast.isScreenOn()) {
						startRecording();
					}

				} else {

					if (isFromClap) {
						isReadyToDetect = true;
					}
				}
			}
		};

		countDownTimer.start();
	}

	public void setSensitivityMeasurementListener(SensitivityListener list) {
		sensitivityListener = list;
	}

	private SensitivityListener sensitivityListener = null;

	public interface SensitivityListener {
		public void soundMeasurement(float maxValue);

		/**
		 * Gets the remaining report periods; -1 with finish true signals that the run ended or was
		 * stopped.
		 */
		public void countDownTimer(int sec, boolean finish);

		public void ringing();

	}

	/**
	 * Starts a timed run only when no recording is active, otherwise returns null; below 3000 ms
	 * it throws. respondBySound selects ring mode, otherwise measurement.
	 */
	public static SoundMeter configureSensitivity(Context context, SensitivityListener listener, float millisec,
			boolean respondBySound) {
		SoundMeter soundMeter = null;
		if (!isSoundMeterOn) {
			if (millisec < 3000) {

				throw new RuntimeException("SoundMeter: Millisec should not less than 3000 in configureSensitivity()");
			}
			soundMeter = SoundMeter.getInstance(context);
			// One sample per 250 ms requested: 3000 gives 12.
			soundMeter.noOfCallRequiredInMeasurement = (int) ((millisec / 250f));
			if (respondBySound) {

				soundMeter.respondByRing = respondBySound;
			} else {
				soundMeter.isForMeasurement = true;

			}

			soundMeter.setSensitivityMeasurementListener(listener);
			soundMeter.startRecording();

		}
		return soundMeter;
	}

	/**
	 * Stops an active run and, if a listener is attached, reports it finished and detaches it so
	 * later runs don't call it.
	 */
	public static void cancelConfiguration() {
		if (SoundMeter.isSoundMeterOn && sharedInstance != null) {
			sharedInstance.pauseRecording();
		}

		if (sharedInstance != null && sharedInstance.sensitivityListener != null) {
			sharedInstance.sensitivityListener.countDownTimer(-1, true);
			sharedInstance.sensitivityListener = null;
		}

	}

	public static boolean isMeasuring() {
		return isSoundMeterOn;
	}

	public static void setNotifyAmpChangeListener(NotifyMaxAmpChoice lis, Context c) {
		SoundMeter sm = SoundMeter.getInstance(c);
		sm.changedMaxAmpListener = lis;
	}

	/**
	 * Only drops the singleton reference; the next getInstance builds a new instance.
	 */
	public void destroy() {
		sharedInstance = null;
	}

	public interface NotifyMaxAmpChoice {
		public void maxAmpChanged();
	}
}
