/*
 * Stores the app's settings in one static SharedPreferences store and provides helpers for audio
 * volume and clap-sensitivity scaling. Methods that take a Context set up the store on first use
 * through initializeSharedPreference and then retry themselves. Methods without a Context use the
 * store directly, so something must have initialized it before they run. The maximum and selected
 * amplitudes are linked: setting the maximum resets the selection to 65% of it, and
 * detectNewChangeMax rescales the old selection so it keeps its percentage position. Weekday
 * choices are stored as a digit string, and the auto-enable array as comma-separated values.
 */
package net.calrelio.claptofind;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.RingtoneManager;

import com.logger.log.AppLogger;

import java.util.StringTokenizer;

public class Utility {
    private final static String TAG = Utility.class.getSimpleName();
    public static final int REQUEST_CODE_FOR_MUSIC_PICKER = 638;
    public static final int TWENTY_FIVE_SECONDS = 25;
    public static final int PHONE_SETTINGS = 68;
    public static final int FROM_PHONE = 38;
    public static final String DEFAULT_WEEK_DAYS_VALUE = "0000000";
    /**
     * Single store shared by every accessor; methods without a Context parameter use it directly,
     * so initializeSharedPreference must already have run.
     */
    public static SharedPreferences sharedPreferences;
    public static boolean isFromServiceToProvider = false;
    public static boolean isStartingFromStartEnable = false;
    public static boolean isAdRemovedPurchased;
    /**
     * Preference key names; renaming any of them makes values stored under the old name
     * unreachable.
     */
    private static String KEY_FOR_SONG_SELECTED = "song selected uri";
    private static String KEY_FOR_AMP_SELECTED = "amplitudeSelected";
    private static String KEY_FOR_VOL_SELECTED = "volumeSelected";
    private static String KEY_FOR_VOL_SELECTED_ON_PHONE = "volumeSelectedPhone";
    private static String KEY_FOR_AM_SELECTED = "alertModeSelected";
    private static String KEY_FOR_TIMEOUT_SELECTED = "timeoutSelected";
    private static String KEY_FOR_FLASHLIGHT = "flashlightstatus";
    private static String KEY_FOR_MAX_AMP = "max_amplitude";
    private static String KEY_FOR_DEFAULT_AMP = "default_amplitude";
    private static String KEY_FOR_HELP = "help_pager";
    private static String KEY_FOR_SERVICE_STATE = "service_state";
    private static String KEY_FOR_SETTING_ENABLE_ARRAY = "setting_enable_array";
    /**
     * Set to true only by initializeSharedPreference and never reset; the Context-taking methods
     * check it to decide whether to initialize before reading or writing.
     */
    private static boolean exists = false;

    public static boolean isSoundOn;
    public static boolean isVibrationOn;

    /**
     * Reads the flag under the caller's key and defaults to false. If the store is not ready, it
     * initializes it and calls itself again; exists is then true, so the retry takes the read
     * branch and the recursion stops after one level.
     */
    public static boolean getAdRemovedPurchased(Context parent, String key) {
        boolean isAdRemovedPurchased;
        if (exists) {
            isAdRemovedPurchased = sharedPreferences.getBoolean(key, false);
        } else {
            initializeSharedPreference(parent);
            isAdRemovedPurchased = getAdRemovedPurchased(parent, key);
        }
        return isAdRemovedPurchased;
    }

    /**
     * Uses the same one-step lazy initialization as the getter and writes asynchronously with
     * apply().
     */
    public static void setAdRemovedPurchased(Context parent, String key, boolean isAdRemovedPurchased) {
        if (exists) {
            AppLogger.d(TAG, "REMOVE ADS SUCCESS");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, isAdRemovedPurchased);
            editor.apply();
        } else {
            initializeSharedPreference(parent);
            setAdRemovedPurchased(parent, key, isAdRemovedPurchased);
        }
    }

    /**
     * Reads the digit string stored under the week_days resource key and turns each character into
     * one int: "1010000" gives [1,0,1,0,0,0,0], and the default "0000000" gives seven zeros.
     * Unlike the Context-taking methods, it does not initialize the store. A non-digit character
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static int[] getWeekDaysForAlarm(Resources res) {
        AppLogger.d(TAG, "GETTING WEEK DAYS");
        String weekdays = sharedPreferences.getString(res.getString(R.string.week_days), DEFAULT_WEEK_DAYS_VALUE);

        int[] weekDays = new int[weekdays.length()];

        for (int i = 0; i < weekDays.length; i++) {
            weekDays[i] = Integer.parseInt(Character.toString(weekdays.charAt(i)));
        }

        return weekDays;
    }

    public static void setCheckBoxStateToPreferences(Context mContext, String key, boolean state) {
        if (exists) {
            AppLogger.d(TAG, "CHECKBOX STATUS SAVED: " + state);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, state);
            editor.apply();

        } else {
            initializeSharedPreference(mContext);
            setCheckBoxStateToPreferences(mContext, key, state);
        }
    }

    /**
     * A missing key reads as false. When the store has to be initialized first, the value is
     * logged twice: once in the recursive call and once here.
     */
    public static boolean getCheckBoxStateFromPreferences(Context mContext, String key) {
        boolean isSelected;
        if (exists) {
            isSelected = sharedPreferences.getBoolean(key, false);

        } else {
            initializeSharedPreference(mContext);
            isSelected = getCheckBoxStateFromPreferences(mContext, key);
        }
        AppLogger.d(TAG, "CHECKBOX STATUS RETRIEVED: " + isSelected);
        return isSelected;
    }

    /**
     * Stores the hour as a long and the minutes as a string in one editor commit, so both values
     * are written together.
     */
    public static void addTimeToPreferences(Context mContext, String hourProperty, long hour, String minutesProperty, String minutes) {
        if (exists) {
            AppLogger.d(TAG, minutes + " SAVED");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(hourProperty, hour);
            editor.putString(minutesProperty, minutes);
            editor.apply();

        } else {
            initializeSharedPreference(mContext);
            addTimeToPreferences(mContext, hourProperty, hour, minutesProperty, minutes);
        }
    }

    /**
     * Returns "00:00" when the key is absent.
     */
    public static String getStringTimeFromPreferences(Context mContext, String minutesProperty) {
        String minutes;
        if (exists) {
            minutes = sharedPreferences.getString(minutesProperty, "00:00");

        } else {
            initializeSharedPreference(mContext);
            minutes = getStringTimeFromPreferences(mContext, minutesProperty);
        }
        return minutes;
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static long getTimeFromPreferences(Context mContext, String hourProperty) {
        long hour;
        if (exists) {
            hour = sharedPreferences.getLong(hourProperty, 0);

        } else {
            initializeSharedPreference(mContext);
            hour = getTimeFromPreferences(mContext, hourProperty);
        }
        return hour;
    }

    /**
     * Joins the ints with no separator, so [1,0,1,0,0,0,0] becomes "1010000". getWeekDaysForAlarm
     * reads one character per day, so each value must be a single digit from 0 to 9 to read back
     * correctly. The reader uses the week_days resource key, so weekProperty must be that same
     * key.
     */
    public static void addWeekDaysToPreferences(Context mContext, String weekProperty, int[] daysSelected) {
        if (!exists) {
            initializeSharedPreference(mContext);
        }

        StringBuilder sb = new StringBuilder();

        for (int day : daysSelected) {
            sb.append(Integer.toString(day));
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();

        AppLogger.d(TAG, "ADDING WEEK_DAYS: " + sb.toString());

        editor.putString(weekProperty, sb.toString());
        editor.apply();
    }


    public static void setServiceStarted(boolean state) {
        AppLogger.i(TAG, "Inside setServiceState: " + state);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(KEY_FOR_SERVICE_STATE, state);
        edit.apply();
    }

    /**
     * Checks for an uninitialized store and reports false in that case, whereas setServiceStarted
     * uses the store directly.
     */
    public static boolean isServiceStarted() {
        boolean isOn = false;
        if (sharedPreferences != null) {
            isOn = sharedPreferences.
                    getBoolean(KEY_FOR_SERVICE_STATE, false);
        }
        return isOn;
    }

    public static void setHelpStatus(boolean entry) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(KEY_FOR_HELP, entry);
        edit.apply();
    }

    /**
     * Defaults to true, so the help counts as shown until setHelpStatus stores false.
     */
    public static boolean getHelpStatus() {
        return sharedPreferences.getBoolean(KEY_FOR_HELP, true);
    }

    /**
     * Takes 65% of the maximum. For 9 that is 5.85, stored as int 5 (truncated) for the default
     * amplitude and as float 5.85 for the selected amplitude, replacing any earlier selection.
     */
    private static void configureDefaultAmp(float entry) {
        float defaultentry = entry * 0.65f;

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(KEY_FOR_DEFAULT_AMP, (int) defaultentry);
        edit.putFloat(KEY_FOR_AMP_SELECTED, defaultentry);
        edit.apply();
    }

    /**
     * Returns 9 until configureDefaultAmp has stored a value.
     */
    public static int getDefaultAmplitude() {

        int defaultValue = 9;
        return sharedPreferences
                .getInt(KEY_FOR_DEFAULT_AMP, defaultValue);
    }

    /**
     * Caps the value at 9 before storing it, then resets the default and selected amplitudes from
     * it. For example, 12 is stored as 9 and the selection becomes 5.85.
     */
    public static void setMaxAmplitude(float sensitivity) {
        if (sensitivity >= 9) {
            sensitivity = 9;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putFloat(KEY_FOR_MAX_AMP, sensitivity);
        edit.apply();
        configureDefaultAmp(sensitivity);
    }

    /**
     * Returns 25 if no maximum has been stored yet.
     */
    public static float getMaxAmplitude() {

        float defaultValue = 25;
        return sharedPreferences
                .getFloat(KEY_FOR_MAX_AMP, defaultValue);
    }

    public static void setTheSongSelected(String entry) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(KEY_FOR_SONG_SELECTED, entry);
        edit.apply();
    }

    public static String getTheSongSelected() {

        // Defaults to the system default ringtone URI, as a string.
        String defaultValue = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
        return sharedPreferences
                .getString(KEY_FOR_SONG_SELECTED, defaultValue);
    }

    public static void setTheAmpChoice(float entry) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putFloat(KEY_FOR_AMP_SELECTED, entry);
        edit.apply();
    }

    /**
     * Returns the stored amplitude without clamping; if none is stored, it falls back to the
     * default amplitude as a float.
     */
    public static float getRealAmpChoice() {
        float _default = getDefaultAmplitude();
        return sharedPreferences
                .getFloat(KEY_FOR_AMP_SELECTED, _default);
    }

    /**
     * Reads the same value as getRealAmpChoice but clamps it to the range 2 to 9: a stored 1.3
     * returns 2, and 9.5 returns 9.
     */
    public static float getTheAmpChoice() {
        float _default = getDefaultAmplitude();
        float returnval = sharedPreferences
                .getFloat(KEY_FOR_AMP_SELECTED, _default);
        if (returnval < 2) {
            returnval = 2;
        }
        if (returnval >= 9) {
            returnval = 9;
        }
        return returnval;
    }

    public static void setFlashChoice(boolean entry) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(KEY_FOR_FLASHLIGHT, entry);
        edit.apply();
    }

    public static boolean getFlashChoice() {
        return sharedPreferences
                .getBoolean(KEY_FOR_FLASHLIGHT, false);
    }

    public static void setTheVolChoiceApp(int entry) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(KEY_FOR_VOL_SELECTED, entry);
        edit.apply();
    }

    /**
     * Both the app and phone volume choices default to index 7.
     */
    public static int getTheVolChoiceApp() {
        return sharedPreferences
                .getInt(KEY_FOR_VOL_SELECTED, 7);
    }

    public static void setTheVolChoiceOnPhone(int entry) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(KEY_FOR_VOL_SELECTED_ON_PHONE, entry);
        edit.apply();
    }

    public static int getTheVolChoiceOnPhone() {
        return sharedPreferences
                .getInt(KEY_FOR_VOL_SELECTED_ON_PHONE, 7);
    }

    public static void setTheAlertModeChoice(int entry) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(KEY_FOR_AM_SELECTED, entry);
        edit.apply();
    }

    /**
     * Defaults to SOUND_AND_VIBRATE; the mode values are the constants at the end of this class.
     */
    public static int getTheAlertModeChoice() {
        return sharedPreferences
                .getInt(KEY_FOR_AM_SELECTED, SOUND_AND_VIBRATE);
    }

    public static void setTheRingtoneTimeoutChoice(int entry) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(KEY_FOR_TIMEOUT_SELECTED, entry);
        edit.apply();
    }

    public static int getTheRingtoneTimeoutChoice() {
        return sharedPreferences
                .getInt(KEY_FOR_TIMEOUT_SELECTED, TWENTY_FIVE_SECONDS);
    }

    /**
     * With option true, applies the saved app volume to the music stream. With false, it first
     * saves the current music volume as the app choice, so the next true call restores it, and
     * then sets the stream to the saved phone volume. Flag 0 asks AudioManager for no UI or sound
     * feedback on the change.
     */
    public static void setVolumeForApplication(AudioManager audioManager, boolean option) {
        int volumeIntApp, volumeIntPhone;
        if (option) {
            volumeIntApp = getTheVolChoiceApp();
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIntApp, 0);
        } else {
            volumeIntApp = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            setTheVolChoiceApp(volumeIntApp);
            volumeIntPhone = getTheVolChoiceOnPhone();
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIntPhone, 0);
        }
    }


    public static void setMaxAmpChoiceFromAuto(float choice) {
        setMaxAmplitude(choice);
    }

    /**
     * Maps a percentage onto the top 70% of max. Example with max 9, percent 50 and reverse true:
     * base 2.7, span 6.3, 6.3 × 0.5 = 3.15, reversed 9 − 3.15 = 5.85.
     */
    public static float getValueFromPercent(float max, float percentval, boolean reverse) {
        //30% of the value should be subtracted.
        float getBase = 0.3f * max;
        float getNewMax = max - getBase;

        float returnValue = getNewMax * (percentval / 100f);

        if (reverse) {
            returnValue = max - returnValue;
        }
        return returnValue;
    }

    /**
     * With reverse true, this undoes getValueFromPercent: value 5.85 and max 9 give (5.85 − 2.7) /
     * 6.3 × 100 = 50, then 100 − 50 = 50. The int cast truncates the result toward zero.
     */
    public static int getPercentFromValue(float value, float max, boolean reverse) {
        float getBaseValue = 0.3f * max;
        float currentValue = value - getBaseValue;
        float newMax = max - getBaseValue;

        float returnValue = currentValue / newMax * 100f;
        if (reverse) {
            returnValue = 100 - returnValue;
        }
        return (int) returnValue;
    }


    /**
     * Rescales the current sensitivity so it keeps its percentage position when the maximum
     * changes. The old choice and maximum must be read before setMaxAmplitude, because that call
     * overwrites the selected amplitude. Example: choice 7 with max 9 gives percent 31 (truncated
     * from 31.75); with new max 6, the code stores 6 − 4.2 × 0.31 = 4.698.
     */
    public static void detectNewChangeMax(float newMaxAmp) {

        if (newMaxAmp > 9) {
            newMaxAmp = 9;
        }

        float lastSelectedChoice = getRealAmpChoice();

        float lastMaximum = getMaxAmplitude();

        float lastPercentage = getPercentFromValue(lastSelectedChoice, lastMaximum, true);

        setMaxAmplitude(newMaxAmp);

        float newSelectedSensitivity = getValueFromPercent(newMaxAmp, lastPercentage, true);

        setTheAmpChoice(newSelectedSensitivity);
    }

    /**
     * Must run before any accessor that takes no Context; it replaces the static store and marks
     * it as ready.
     */
    public static void initializeSharedPreference(Context mContext) {
        sharedPreferences = mContext.getSharedPreferences((String) null, Context.MODE_PRIVATE);
        exists = true;
    }


    /**
     * Writes each value followed by a comma, so [1,0,1,1,1,1,1] becomes "1,0,1,1,1,1,1,". The
     * trailing comma produces no extra token when the string is read back.
     */
    public static void saveAutoEnableDisableButton(int[] list) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < list.length; i++) {
            str.append(list[i]).append(",");
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(KEY_FOR_SETTING_ENABLE_ARRAY, str.toString());
        edit.apply();
    }

    /**
     * Reads exactly seven tokens, so the stored string must hold at least seven values. With
     * fewer, including the empty default, nextToken throws NoSuchElementException; values beyond
     * the seventh are ignored.
     */
    public static int[] getAutoEnableDisableButton() {
        String savedString = sharedPreferences.getString(KEY_FOR_SETTING_ENABLE_ARRAY, "");
        StringTokenizer st = new StringTokenizer(savedString, ",");
        int[] savedList = new int[7];
        for (int i = 0; i < 7; i++) {
            savedList[i] = Integer.parseInt(st.nextToken());
        }
        return savedList;
    }


    /**
     * Alert-mode values stored by setTheAlertModeChoice and read by getTheAlertModeChoice.
     */
    public static final int NO_SOUND_AND_VIBRATE = 61;
    public static final int VIBRATE_ONLY = 34;
    public static final int ON_CLAP = 19;
    public static final int SOUND_ONLY = 17;

    public static final int SOUND_AND_VIBRATE = 51;


}
