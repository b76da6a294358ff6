package net.calrelio.claptofind.fragments.navigation;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.logger.log.AppLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.calrelio.claptofind.R;
import net.calrelio.claptofind.Utility;
import net.calrelio.claptofind.broadcastreceivers.AlarmBroadCastReceiver;
import net.calrelio.claptofind.broadcastreceivers.EnableServiceOnSilentMode;

/**
 *  This fragment allows user to make changes to the settings of the app.
 *  The buttons on Settings Fragment allows user to set the days for which
 *  the app should run.
 *
 */
public class Settings extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String TAG = Settings.class.getSimpleName();

    /**
     * TOTAL_DAYS_IN_WEEK specifies the number of days in the week.
     */
    private static final int TOTAL_DAYS_IN_WEEK = 7;

    /**
     * Stores days selected by user. It will have a value of 0 or 1.
     * A value of 0 specifies that the day is not selected. A value
     * of 1 specifies that the day is selected.
     */
    private int[] weekdays = new int[TOTAL_DAYS_IN_WEEK];

    /**
     * This field when checked the app will automatically run when phone is
     * silent.
     */
    private CheckBox automaticStartCheckBox;

    /**
     * When checked the app will stop running for the time slot in the
     * intervals specified by user.
     */
    private CheckBox disableCheckBox;

    /**
     * View container of the fragment is saved in this view. It can
     * be modified through this field.
     */
    private View containerView;

    /**
     * Context of the activity
     */
    private Context context;

    /**
     * Array for getting button id. This will be use to make changes to
     * the buttons specified through their id
     */
    private int[] buttonIds = { R.id.sunday_button, R.id.monday_button,
                R.id.tuesday_button, R.id.wednesday_button, R.id.thursday_button,
                    R.id.friday_button, R.id.saturday_button};

    /**
     * These buttons let the user set the times for the app to
     * automatically stop and start running.
     */
    private Button startTimeButton, stopTimeButton;

    /**
     * This field enables user to save the changes will be set to the PendingIntent
     * objects to be executed.
     */
    private Button applyButton;

    /**
     * This field will display the time selected by user.
     */
    private TextView startTimeTextView, stopTimeTextView;

    private PopupWindow popupWindow;

    /**
     * Calendar objects to get time in  milliseconds.
     */
    private Calendar stopCalendar, startCalendar;

    private OnFragmentInteractionListener mListener;

    private String mParam1;
    private String mParam2;

    /** Receiver that starts the clap monitoring service when the
     *  phone is set to silent.
     */
    private EnableServiceOnSilentMode enableServiceOnSilentMode;


    /* Listen for clicks on buttons */
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int buttonId = v.getId();
            setButtonState(buttonId);
            displayArray();
        }

    };

    /* listen for clicks on the apply, start and stop time button */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.start_time_button) {
                AppLogger.d(TAG, "START TIME CLICKED");
                startCalendar = Calendar.getInstance();
                showDialog(startTimeTextView, startCalendar);
            }  else if (id == R.id.stop_time_button) {
                AppLogger.d(TAG, "STOP TIME CLICKED");
                stopCalendar = Calendar.getInstance();
                showDialog(stopTimeTextView, stopCalendar);
            } else if(id == R.id.info_image_view) {
                AppLogger.d(TAG, "INFORMATION ICON CLICKED");
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.information_help);
                AlertDialog displayDialog = builder.create();
                displayDialog.show();
            } else if (id == R.id.apply_button) {
                boolean isWeekDaySelected = false;
                // Apply needs at least one selected day. Without one, alarms would be scheduled
                // that the receiver ignores every day.
                for(int i = 0; i < weekdays.length; i++) {
                    if(weekdays[i] == 1) {
                        isWeekDaySelected = true;
                        break;
                    }
                }

                 if(startCalendar != null && stopCalendar != null && isWeekDaySelected) {
                    AppLogger.d(TAG, "TIMER IS SET");
                    AppLogger.d(TAG, "START CALENDAR: " + startCalendar.toString());
                    AppLogger.d(TAG, "STOP CALENDAR: " + stopCalendar.toString());

                    // The comparison uses text down to the second, so a start and stop chosen at
                    // the same hour and minute on the same day count as equal and are rejected.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
                    AppLogger.d(TAG, "Comparing START Time: " + sdf.format(startCalendar.getTime()));
                    AppLogger.d(TAG, "Comparing STOP Time: " + sdf.format(stopCalendar.getTime()));

                    // The times are saved to preferences before the alarms are set, because the
                    // receiver and the fragment read them back later.
                    if (!sdf.format(startCalendar.getTime()).equals(sdf.format(stopCalendar.getTime()))) {
                        // Add the result to preferences.
                        Resources resources = getResources();
                        Utility.addTimeToPreferences(context, resources.getString(R.string.start_time),
                                startCalendar.getTimeInMillis(), resources.getString(R.string.start_time_hour_minute),
                                getTimeAsString(startCalendar));

                        Utility.addTimeToPreferences(context, resources.getString(R.string.stop_time),
                                stopCalendar.getTimeInMillis(), resources.getString(R.string.stop_time_hour_minute),
                                getTimeAsString(stopCalendar));

                        Utility.addWeekDaysToPreferences(context, resources.getString(R.string.week_days),
                                weekdays);

                        // create an alarm
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        // Existing alarms are cancelled first so that applying again replaces the
                        // old schedule instead of adding to it.
                        alarmManager.cancel(getPendingIntent(context.getString(R.string.start_time), 0));
                        // Request codes 0 and 1 keep the start and stop PendingIntents apart.
                        // Their actions differ as well, and the receiver branches on that action.
                        alarmManager.cancel(getPendingIntent(context.getString(R.string.stop_time), 1));
                        // A time already past today is first due tomorrow, so that neither alarm
                        // fires at once.
                        Calendar now = Calendar.getInstance();
                        for (Calendar calendar : new Calendar[] { startCalendar, stopCalendar }) {
                            calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                            if (calendar.before(now)) {
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                            }
                        }
                        // set the pending intent to daily repeat
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startCalendar.getTimeInMillis(),
                                AlarmManager.INTERVAL_DAY, getPendingIntent(getResources().getString(R.string.start_time), 0));

                        // Both alarms repeat every day. The receiver checks on each run whether
                        // the current weekday is selected.
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, stopCalendar.getTimeInMillis(),
                                AlarmManager.INTERVAL_DAY, getPendingIntent(getResources().getString(R.string.stop_time), 1));

                        // save the state of the disable app every check box
                        String checkBoxName = getResources().getString(R.string.disable_app_every);
                        // Applying a schedule always marks the disable checkbox as set, so the
                        // schedule is restored the next time the view starts.
                        Utility.setCheckBoxStateToPreferences(getActivity(), checkBoxName, true);

                        Toast.makeText(context,
                                context.getResources().getString(R.string.alarm_success), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context,
                                context.getResources().getString(R.string.time_cannot_be_same), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.weekdays_failure), Toast.LENGTH_LONG).show();
                    AppLogger.d(TAG, "PLEASE SELECT SOMETHINGY");
                }
            }
        }
    };

    /* Listen for clicks on the check box */
    private CheckBox.OnCheckedChangeListener checkBoxOnCheckedChangeListener
                        = new CheckBox.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            CheckBox cBox = (CheckBox) buttonView;
            String checkBoxName;
            int viewId = cBox.getId();

            if(viewId == R.id.automatic_start_check_box) {
               // save the state of the automatic start
                checkBoxName = context.getResources().getString(R.string.enable_on_silent_mode);

                if(isChecked) {//if checkBox is checked
                    AppLogger.d(TAG, "AUTOMATIC START CHECKED");
                  Utility.setCheckBoxStateToPreferences(context, checkBoxName, true);
                } else { // if checkBox is unchecked
                    AppLogger.d(TAG, "AUTOMATIC START UNCHECKED");
                    Utility.setCheckBoxStateToPreferences(context, checkBoxName, false);
                }
            } else if (viewId == R.id.disable_app_check_box) {
                // Checking the box enables the day and time controls and loads the saved days and
                // times. Unchecking it clears them.
                enableDisableButtons(isChecked);
                if(isChecked) {//if checkBox is checked
                    getButtonStatus();
                    AppLogger.d(TAG, "DISABLE APP CHECKED");
                } else { // if checkBox is unchecked
                    AppLogger.d(TAG, "DISABLE APP UNCHECKED");
                    // clear the selected week days
                    for(int i=0; i < weekdays.length; i++) {
                        // Only the in-memory days are cleared here. The saved weekday preference
                        // is not rewritten.
                        weekdays[i] = 0;
                    }

                    // reset the start and stop time text views to initial time
                    startTimeTextView.setText(context.getString(R.string.initial_time));
                    stopTimeTextView.setText(context.getString(R.string.initial_time));

                    // cancel the PendingIntents
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    alarmManager.cancel(getPendingIntent(context.getString(R.string.start_time), 0));
                    // Unchecking cancels both alarms. getPendingIntent must use the same action
                    // and request code as when the alarms were set, or the cancel will not match
                    // them.
                    alarmManager.cancel(getPendingIntent(context.getString(R.string.stop_time), 1));

                    // save the state of the disable app every check box
                    checkBoxName = getResources().getString(R.string.disable_app_every);
                    Utility.setCheckBoxStateToPreferences(getActivity(), checkBoxName, isChecked);
                }
            }
        }
    };


    /**
     * Toggle the state of the clicked weekday button and save it to the
     * corresponding index of the weekdays array.
     * @param id Id of the button clicked
     */
    private void setButtonState(int id) {
        // The index stays -1 for an id that is not a weekday button, and weekdays[-1] would throw.
        // Only the seven ids in buttonIds are wired to this method.
        int index = -1;
        Button button = (Button) containerView.findViewById(id);
        // determine which weekday button was clicked
        switch(id) {
            case R.id.sunday_button:
                index = 0;
                break;
            case R.id.monday_button:
                index = 1;
                break;
            case R.id.tuesday_button:
                index = 2;
                break;
            case R.id.wednesday_button:
                index = 3;
                break;
            case R.id.thursday_button:
                index = 4;
                break;
            case R.id.friday_button:
                index = 5;
                break;
            case R.id.saturday_button:
                index = 6;
                break;
        }
        // toggle the selection
        weekdays[index] = (weekdays[index] == 0 ? 1 : 0);

        // The drawable names are the reverse of their meaning: a selected day (1) gets
        // button_unselected. enableDisableButtons and getButtonStatus follow the same mapping.
        button.setBackgroundResource(weekdays[index] == 1 ?
                R.drawable.button_unselected : R.drawable.button_selected);

    }

    /**
     * Show a dialog to select the time. The time selected will be
     * saved to the {@link Calendar} object.
     *
     * @param textview view that displays the selected time
     * @param calendar calendar that receives the selected time
     */
    private void showDialog(TextView textview, Calendar calendar) {
        DialogFragment newFragment = new TimePickerFragment();

        // sets the values to the fields.
        ((TimePickerFragment) newFragment).setValues(textview, calendar);

        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    /**
     * Get a PendingIntent that broadcasts the given action to
     * {@link AlarmBroadCastReceiver}.
     *
     * @param timerAction Action to be performed on the service
     * @param flag request code that distinguishes the start and stop
     *             PendingIntents
     * @return PendingIntent to set action on the service
     */
    private PendingIntent getPendingIntent(String timerAction, int flag) {
        Intent intent = new Intent(getActivity(), AlarmBroadCastReceiver.class);
        intent.setAction(timerAction);

        // Flags 0 returns any existing matching PendingIntent. This lets cancel() find alarms
        // created earlier.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
                flag, intent, 0);

        return pendingIntent;
    }

    /**
     * Attach listeners to the main components of the fragment.
     */
    private void addListenerToComponents() {
        // This receiver object is created but never registered here.
        enableServiceOnSilentMode = new EnableServiceOnSilentMode();
        // register listener on buttons to get id's
        for (int i = 0; i < buttonIds.length; i++) {
            containerView.findViewById(buttonIds[i]).setOnClickListener(buttonOnClickListener);
        }

        // add listeners on the checkbox
        ((CheckBox) containerView.findViewById(R.id.automatic_start_check_box))
                .setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);

        ((CheckBox) containerView.findViewById(R.id.disable_app_check_box))
                .setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);

        // add listener to start time button
        startTimeButton = (Button) containerView.findViewById(R.id.start_time_button);
        startTimeButton.setOnClickListener(clickListener);

        // add listener to stop time button
        stopTimeButton = (Button) containerView.findViewById(R.id.stop_time_button);
        stopTimeButton.setOnClickListener(clickListener);

        // Found with the other controls: a restored check box that the saved state unchecks
        // resets these before any saved day or time is loaded.
        startTimeTextView = (TextView) containerView.findViewById(R.id.start_time_text_view);
        stopTimeTextView = (TextView) containerView.findViewById(R.id.stop_time_text_view);

        // add listener to the information image view
        containerView.findViewById(R.id.info_image_view).setOnClickListener(clickListener);

        // add listener to the save button
        applyButton = (Button) containerView.findViewById(R.id.apply_button);
        applyButton.setOnClickListener(clickListener);
    }

    /**
     * Based on the state of the check box buttons on the app are enabled
     * and disabled.
     * @param isEnabled State of the check box
     */
    private void enableDisableButtons(boolean isEnabled) {
        int resourceId;

       // The background follows the same reversed mapping as the day buttons: enabled controls get
       // button_unselected.
       if(isEnabled) {
            resourceId = R.drawable.button_unselected;
        } else {
            resourceId = R.drawable.button_selected ;
        }
        // toggle the buttons
        for (int i = 0; i < buttonIds.length; i++) {
            Button button = (Button) containerView.findViewById(buttonIds[i]);
            button.setEnabled(isEnabled);
            button.setBackgroundResource(resourceId);
        }
        startTimeButton.setEnabled(isEnabled);
        startTimeButton.setBackgroundResource(resourceId);

        stopTimeButton.setEnabled(isEnabled);
        stopTimeButton.setBackgroundResource(resourceId);

        applyButton.setEnabled(isEnabled);
        applyButton.setBackgroundResource(resourceId);
    }

    /**
     * Get the information saved to shared preferences about the buttons
     * and start and stop time.
     */
    private void getStateOfViewFromPreferences() {
        // get week day selected by user
        weekdays = Utility.getWeekDaysForAlarm(getResources());
        getCheckBoxStatus();

        displayArray();
    }

    /**
     * Get the week days specified by the users and set the state
     * of the button as user specified.
     */
    private void getButtonStatus() {
        // The day array is replaced with the saved one, so any unsaved toggles are lost when the
        // disable box is checked.
        weekdays = Utility.getWeekDaysForAlarm(context.getResources());
        // toggle buttons
        for (int i = 0; i < weekdays.length; i++) {
            View button = containerView.findViewById(buttonIds[i]);
            button.setBackgroundResource(weekdays[i] == 1 ?
                    R.drawable.button_unselected : R.drawable.button_selected);
        }


        // get the start time
        long time = Utility.getTimeFromPreferences(context, context.getResources().getString(R.string.start_time));
        startCalendar = Calendar.getInstance();
        // Only the hour and minute of the saved millis are used later: Apply moves the date to
        // the next time they come round.
        startCalendar.setTimeInMillis(time);
        // get the stop time
        time = Utility.getTimeFromPreferences(context, context.getResources().getString(R.string.stop_time));
        stopCalendar = Calendar.getInstance();
        stopCalendar.setTimeInMillis(time);

        // display the saved start time
        String timeAsString = Utility.getStringTimeFromPreferences(context, context.getResources()
                .getString(R.string.start_time_hour_minute));
        startTimeTextView.setText(timeAsString);

        // display the saved stop time
        timeAsString = Utility.getStringTimeFromPreferences(context, context.getResources()
                .getString(R.string.stop_time_hour_minute));
        stopTimeTextView.setText(timeAsString);
    }

    /**
     * Get the status of the check boxes saved to preferences and
     * set the state of viewing depending on what is saved to
     * preferences.
     */
    private void getCheckBoxStatus() {

        // get the CheckBox from preference
        disableCheckBox = (CheckBox) containerView.findViewById(R.id.disable_app_check_box );
        boolean isSelected  = Utility.getCheckBoxStateFromPreferences(getActivity(), getResources()
                .getString(R.string.disable_app_every));
        // setSelected mirrors the checked state because the code below reads isSelected rather
        // than isChecked.
        disableCheckBox.setChecked(isSelected);
        disableCheckBox.setSelected(isSelected);
        // enable or disable the buttons according to the check box state
        enableDisableButtons(disableCheckBox.isSelected());

        if(disableCheckBox.isSelected()) {
            AppLogger.d(TAG, "DISABLE CHECKBOX IS SELECTED");
            // The saved days and times are loaded only while the disable box is on. Otherwise the
            // days loaded above stay as they are.
            getButtonStatus();
        } else {
            AppLogger.d(TAG, "DISABLE CHECKBOX IS NOT SELECTED");
        }

        // get the CheckBox from preference for enable on silent mode
        automaticStartCheckBox= (CheckBox) containerView.findViewById(R.id.automatic_start_check_box);
        isSelected  = Utility.getCheckBoxStateFromPreferences(context, context.getResources()
                .getString(R.string.enable_on_silent_mode));
        automaticStartCheckBox.setChecked(isSelected);
        automaticStartCheckBox.setSelected(isSelected);

    }

    /**
     * Get the passed in time and return it in form of
     * a string.
     *
     * @param calendar calendar holding the time
     * @return time stored in calendar object in string format
     */
    private String getTimeAsString(Calendar calendar) {
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        AppLogger.e(TAG, "TIME: " + getTime(hourOfDay, minute));
        return getTime(hourOfDay, minute);
    }

    /**
     * Pads hour and minute to two digits, e.g. 7 and 5 give "07:05" and 14 and 30 give "14:30".
     */
    private String getTime(int hourOfDay, int minute) {
        String time = "";
        // add a zero before the hour if it is less than 10
        if(hourOfDay < 10) {
            time = "0" + hourOfDay + ":";
        } else {
            time += hourOfDay + ":";
        }
        // add a zero before the minute if it is less than 10
        if(minute < 10) {
            time += "0" + minute;
        } else {
            time += minute;
        }
        return time;
    }

    /**
     * Display the values of the array in the LogCat
     */
    private void displayArray() {
        AppLogger.d(TAG, "ARRAY START");
        for(int wday : weekdays) {
            AppLogger.d(TAG, " " + wday);
        }
        AppLogger.d(TAG, "ARRAY STOPPED");
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Settings.
     */
    public static Settings newInstance(String param1, String param2) {
        Settings fragment = new Settings();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        containerView =  inflater.inflate(R.layout.fragment_settings, container, false);

        return containerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // get the activity
        context = getActivity();

        addListenerToComponents();

        // Restoring after the listeners are attached makes setChecked fire the checkbox listener,
        // which saves preferences and may cancel the alarms again.
        getStateOfViewFromPreferences();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    @Override
    public String toString()   {
        return "Navigation Settings Fragment";
    }
    /**
     * A static nested class, so the fragment can be recreated by the system. setValues is not kept
     * across recreation: after recreation textview and calendar are null, and a time set then is
     * dropped.
     */
    public static class TimePickerFragment extends DialogFragment implements
            TimePickerDialog.OnTimeSetListener {

        private Calendar calendar;
        private TextView textview;

        public void setValues(TextView textview, Calendar calendar) {
            this.textview = textview;
            this.calendar = calendar;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }


        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String time = null;
            // add a zero before the hour if it is less than 10
            if(hourOfDay < 10) {
                time = "0" + hourOfDay + ":";
            } else {
                time = hourOfDay + ":";
            }
            // add a zero before the minute if it is less than 10
            if(minute < 10) {
                time += "0" + minute;
            } else {
                time += minute;
            }

            if (textview == null) {
                return;
            }
            textview.setText(time);
            // Only the hour and minute change. The date stays the day the Calendar was created,
            // and seconds are zeroed so the equality check and the alarm line up to the minute.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
        }
    }

}
