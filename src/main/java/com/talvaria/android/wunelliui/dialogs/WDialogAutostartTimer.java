/*
 * Edits one autostart schedule, made of a start time, an end time and a set of weekdays, seeded
 * from a WDialogTimerArgs and returned as a new one. onCreate reads the values from saved state or
 * the arguments, and onViewCreated puts them on screen. After that, each weekday's on/off state
 * lives in its view's selected flag, while the times live in fields written by updateTime.
 * updateTime sets start or end according to updatingStart, which the start and end rows set before
 * opening a WDialogTimePicker. Save validates and calls onDialogSave; delete sends only the
 * database id. The callback is the target fragment when one exists, else the activity.
 */
package com.talvaria.android.wunelliui.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvaria.android.wunelliui.R;
import com.talvaria.android.wunelliui.uipojo.WDialogTimerArgs;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class WDialogAutostartTimer extends DialogFragment {
	
	/**
	 * These keys serve both the arguments and the saved state, so onCreate reads either bundle
	 * with the same code.
	 */
	private static String dbIdKey = "tag_db_id"; 
	private static String startHourKey = "tag_start_hour"; 
	private static String startMinKey = "tag_start_min"; 
	private static String endHourKey = "tag_end_hour"; 
	private static String endMinKey = "tag_end_min"; 
	private static String mondayKey = "tag_monday"; 
	private static String tuesdayKey = "tag_tuesday"; 
	private static String wednesdayKey = "tag_wednesday"; 
	private static String thursdayKey = "tag_thursday"; 
	private static String fridayKey = "tag_friday"; 
	private static String saturdayKey = "tag_saturday"; 
	private static String sundayKey = "tag_sunday"; 
	private static String updatingStartKey = "tag_updating_start";
	
    /**
     * Passed to onDialogError; one save attempt can report both codes.
     */
    public static final int AUTOSTART_TIMER_ERROR_CODE_NO_DAYS = 1;
    public static final int AUTOSTART_TIMER_ERROR_CODE_END_TIME_LESS = 2;
    
    /**
     * Chooses which time updateTime writes: true for start, false for end.
     */
    private boolean updatingStart;
    private IWDialogTimer listener;
    private TextView startTimeView;
    private TextView endTimeView;
    private View mondayView;
    private View tuesdayView;
    private View wednesdayView;
    private View thursdayView;
    private View fridayView;
    private View saturdayView;
    private View sundayView;
    /**
     * These hold the day flags only between a bundle and the views; once the views exist, their
     * selected state is what save and onSaveInstanceState read.
     */
    private Boolean mondayChecked = false;
    private Boolean tuesdayChecked = false;
    private Boolean wednesdayChecked = false;
    private Boolean thursdayChecked = false;
    private Boolean fridayChecked = false;
    private Boolean saturdayChecked = false;
    private Boolean sundayChecked = false;
    /**
     * These defaults (08:00 to 17:00) hold only when there is no bundle at all; with a bundle, a
     * missing time key reads as 0.
     */
    private int startHour = 8;
    private int startMin = 0;
    private int endHour = 17;
    private int endMin = 0;
    private int dbId = 0;
    
    DecimalFormat twoDigitFormat;
    DateFormat timeFormat;
    
    public interface IWDialogTimer
    {
    	public void onDialogSave(String tag, WDialogTimerArgs outArgs);
    	public void onDialogDelete(String tag, WDialogTimerArgs outArgs);
    	public void onDialogError(String tag, int errorCode);
    }
    
    /**
     * This field is static, so it holds the value from the most recent newInstance call and is
     * read by whichever instance attaches next. The host fragment is kept as the target fragment.
     */
    private static String tag;
    
    /**
     * With no target fragment, onAttach takes the callback from the activity.
     */
    public static WDialogAutostartTimer newInstance(String tag, WDialogTimerArgs inArgs) {
        Bundle args = new Bundle();
        args.putInt(startHourKey, inArgs.getStartHour());
        args.putInt(startMinKey, inArgs.getStartMin());
        args.putInt(endHourKey, inArgs.getEndHour());
        args.putInt(endMinKey, inArgs.getEndMin());
        args.putBoolean(mondayKey, inArgs.isMonday());
        args.putBoolean(tuesdayKey, inArgs.isTuesday());
        args.putBoolean(wednesdayKey, inArgs.isWednesday());
        args.putBoolean(thursdayKey, inArgs.isThursday());
        args.putBoolean(fridayKey, inArgs.isFriday());
        args.putBoolean(saturdayKey, inArgs.isSaturday());
        args.putBoolean(sundayKey, inArgs.isSunday());
        args.putInt(dbIdKey, inArgs.getDbId());
        
        WDialogAutostartTimer.tag = tag;
        
        WDialogAutostartTimer f = new WDialogAutostartTimer();
        f.setArguments(args);
        return f;
    }
    
    public static WDialogAutostartTimer newInstance(String tag, Fragment fragmentContext, WDialogTimerArgs inArgs) {
        Bundle args = new Bundle();
        args.putInt(startHourKey, inArgs.getStartHour());
        args.putInt(startMinKey, inArgs.getStartMin());
        args.putInt(endHourKey, inArgs.getEndHour());
        args.putInt(endMinKey, inArgs.getEndMin());
        args.putBoolean(mondayKey, inArgs.isMonday());
        args.putBoolean(tuesdayKey, inArgs.isTuesday());
        args.putBoolean(wednesdayKey, inArgs.isWednesday());
        args.putBoolean(thursdayKey, inArgs.isThursday());
        args.putBoolean(fridayKey, inArgs.isFriday());
        args.putBoolean(saturdayKey, inArgs.isSaturday());
        args.putBoolean(sundayKey, inArgs.isSunday());
        args.putInt(dbIdKey, inArgs.getDbId());
        
        WDialogAutostartTimer.tag = tag;
        
        WDialogAutostartTimer f = new WDialogAutostartTimer();
        f.setArguments(args);
        // The request code is unused here; the target fragment is what onAttach casts to
        // IWDialogTimer.
        f.setTargetFragment(fragmentContext, 0);
        return f;
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
        twoDigitFormat = new DecimalFormat("00");
        // Follows the device's 12- or 24-hour setting. twoDigitFormat only pads numbers for validate.
        timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
        
        // Saved state wins over the arguments, so edits survive recreation: after the start is
        // changed to 09:30 and the screen is rotated, 9 and 30 are read back instead of the
        // original values.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if(args != null)
        {
        	dbId = args.getInt(dbIdKey);
        	startHour = args.getInt(startHourKey, 0);
        	startMin = args.getInt(startMinKey, 0);
        	endHour = args.getInt(endHourKey, 0);
        	endMin = args.getInt(endMinKey, 0);
        	mondayChecked = args.getBoolean(mondayKey);
        	tuesdayChecked = args.getBoolean(tuesdayKey);
        	wednesdayChecked = args.getBoolean(wednesdayKey);
        	thursdayChecked = args.getBoolean(thursdayKey);
        	fridayChecked = args.getBoolean(fridayKey);
        	saturdayChecked = args.getBoolean(saturdayKey);
        	sundayChecked = args.getBoolean(sundayKey);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Day clicks change only the views, so the fields are synced from them before saving;
        // without a view the fields keep their last values.
        if(mondayView != null)
        {
        	mondayChecked = mondayView.isSelected();
        	tuesdayChecked = tuesdayView.isSelected();
        	wednesdayChecked = wednesdayView.isSelected();
        	thursdayChecked = thursdayView.isSelected();
        	fridayChecked = fridayView.isSelected();
        	saturdayChecked = saturdayView.isSelected();
        	sundayChecked = sundayView.isSelected();
        }
        outState.putInt(dbIdKey, dbId);
        outState.putInt(startHourKey, startHour);
        outState.putInt(startMinKey, startMin);
        outState.putInt(endHourKey, endHour);
        outState.putInt(endMinKey, endMin);
        outState.putBoolean(mondayKey, mondayChecked);
        outState.putBoolean(tuesdayKey, tuesdayChecked);
        outState.putBoolean(wednesdayKey, wednesdayChecked);
        outState.putBoolean(thursdayKey, thursdayChecked);
        outState.putBoolean(fridayKey, fridayChecked);
        outState.putBoolean(saturdayKey, saturdayChecked);
        outState.putBoolean(sundayKey, sundayChecked);
        // Restored in onViewCreated, so after recreation the next updateTime writes the same side
        // as before.
        outState.putBoolean(updatingStartKey, updatingStart);
    }
    
	@Override
	public void onAttach( Activity activity )
	{       
	        super.onAttach( activity );
	        
	        try
	        {
	        	// The target fragment takes precedence over the activity.
	        	if(listener == null)
	        	{
	        		if(getTargetFragment() == null)
	        			listener = (IWDialogTimer) activity;
	        		else
	        			listener = (IWDialogTimer) getTargetFragment();
	        	}
	        }
	        catch ( ClassCastException e )
	        {
	                throw new ClassCastException( activity.toString() + " must implement IWDialogTimer" );
	        }
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = inflater.inflate(R.layout.wdialog_autostart_timer, container);
        
        startTimeView = (TextView) v.findViewById(R.id.dialog_timer_startime);
        endTimeView = (TextView) v.findViewById(R.id.dialog_timer_endtime);
        
        mondayView = v.findViewById(R.id.dialog_timer_monday);
        tuesdayView = v.findViewById(R.id.dialog_timer_tuesday);
        wednesdayView = v.findViewById(R.id.dialog_timer_wednesday);
        thursdayView = v.findViewById(R.id.dialog_timer_thursday);
        fridayView = v.findViewById(R.id.dialog_timer_friday);
        saturdayView = v.findViewById(R.id.dialog_timer_saturday);
        sundayView = v.findViewById(R.id.dialog_timer_sunday);
        
        return v;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    	// Lets the window shrink rather than be covered when the soft keyboard opens.
    	getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	super.onViewCreated(view, savedInstanceState);
    	
    	setupListeners();
    	
    	// Order matters: start is written first with the flag on, then end with it off. Leaving
    	// the flag off means a later updateTime call writes the end time, unless saved state
    	// restores it.
    	updatingStart = true;
    	updateTime(startHour, startMin);
    	updatingStart = false;
    	updateTime(endHour, endMin);
    	updateDayViews();
    	if(savedInstanceState != null)
    		updatingStart = savedInstanceState.getBoolean(updatingStartKey);
    }
    
    public void updateTime(int hourOfDay, int minute)
    {
    	if(updatingStart)
    	{
    		startHour = hourOfDay;
    		startMin = minute;
    		// The calendar keeps today's date and serves only to format the time; for example,
    		// 14:05 shows as a 12-hour time when the device uses that setting.
    		Calendar calendar = Calendar.getInstance(Locale.getDefault());
    		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
    		calendar.set(Calendar.MINUTE, minute);
    		startTimeView.setText(timeFormat.format(calendar.getTimeInMillis()));
    	}
    	else
    	{
    		endHour = hourOfDay;
    		endMin = minute;
    		Calendar calendar = Calendar.getInstance(Locale.getDefault());
    		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
    		calendar.set(Calendar.MINUTE, minute);
    		endTimeView.setText(timeFormat.format(calendar.getTimeInMillis()));
    	}
    }
    
    /**
     * Copies the day fields onto the views' selected state; from here on, clicks update only the
     * views.
     */
    private void updateDayViews()
    {
    	if(mondayChecked)
    	{
    		mondayView.setSelected(true);
    	}
    	else
    	{
    		mondayView.setSelected(false);
    	}
    	
    	if(tuesdayChecked)
    	{
    		tuesdayView.setSelected(true);
    	}
    	else
    	{
    		tuesdayView.setSelected(false);
    	}
    	
    	if(wednesdayChecked)
    	{
    		wednesdayView.setSelected(true);
    	}
    	else
    	{
    		wednesdayView.setSelected(false);
    	}
    	
    	if(thursdayChecked)
    	{
    		thursdayView.setSelected(true);
    	}
    	else
    	{
    		thursdayView.setSelected(false);
    	}
    	
    	if(fridayChecked)
    	{
    		fridayView.setSelected(true);
    	}
    	else
    	{
    		fridayView.setSelected(false);
    	}
    	
    	if(saturdayChecked)
    	{
    		saturdayView.setSelected(true);
    	}
    	else
    	{
    		saturdayView.setSelected(false);
    	}
    	
    	if(sundayChecked)
    	{
    		sundayView.setSelected(true);
    	}
    	else
    	{
    		sundayView.setSelected(false);
    	}
    }
    
    private void setupListeners()
    {
		mondayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each weekday toggles on its own; any combination, including none, can be
				// selected, and validate rejects none.
				v.setSelected(!v.isSelected());
			}
		});
		
		tuesdayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
			}
		});
		
		wednesdayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
			}
		});
		
		thursdayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
			}
		});
		
		fridayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
			}
		});
		
		saturdayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
			}
		});
		
		sundayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(!v.isSelected());
			}
		});
		
		getView().findViewById(R.id.dialog_timer_start_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is set before the picker opens so that the following updateTime call
				// writes the start time.
				updatingStart = true;
				WDialogTimePicker timePicker = WDialogTimePicker.newInstance(startHour, startMin);
				timePicker.show(getChildFragmentManager(), null);
			}
		});
		
		getView().findViewById(R.id.dialog_timer_end_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updatingStart = false;
				WDialogTimePicker timePicker = WDialogTimePicker.newInstance(endHour, endMin);
				timePicker.show(getChildFragmentManager(), null);
			}
		});
		
		getView().findViewById(R.id.dialog_timer_save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The database id is passed back unchanged so the receiver knows which record to
				// update.
				WDialogTimerArgs outArgs = new WDialogTimerArgs();
				outArgs.setDbId(dbId);
				outArgs.setMonday(mondayView.isSelected());
				outArgs.setTuesday(tuesdayView.isSelected());
				outArgs.setWednesday(wednesdayView.isSelected());
				outArgs.setThursday(thursdayView.isSelected());
				outArgs.setFriday(fridayView.isSelected());
				outArgs.setSaturday(saturdayView.isSelected());
				outArgs.setSunday(sundayView.isSelected());
				outArgs.setStartHour(startHour);
				outArgs.setStartMin(startMin);
				outArgs.setEndHour(endHour);
				outArgs.setEndMin(endMin);
				
				// On failure the dialog stays open and the callback has already been told the
				// reason, possibly twice.
				if(validate(outArgs))
				{
					listener.onDialogSave(tag, outArgs);
					dismiss();
				}
			}
		});
		
		getView().findViewById(R.id.dialog_timer_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete skips validation, and only the id is set on the returned args.
				WDialogTimerArgs outArgs = new WDialogTimerArgs();
				outArgs.setDbId(dbId);
				listener.onDialogDelete(tag, outArgs);
				dismiss();
			}
		});
    }
    
    private boolean validate(WDialogTimerArgs outArgs)
    {
    	boolean ok = true;
    	// Error when no weekday is selected.
    	if(!outArgs.isMonday() && !outArgs.isTuesday() && !outArgs.isWednesday() && !outArgs.isThursday() && !outArgs.isFriday() && !outArgs.isSaturday() && !outArgs.isSunday())
    	{
    		listener.onDialogError(tag, AUTOSTART_TIMER_ERROR_CODE_NO_DAYS);
    		ok = false;
    	}
    	
    	// Times are compared as HHmm integers
    	int startTime = Integer.parseInt("" + twoDigitFormat.format(outArgs.getStartHour()) + twoDigitFormat.format(outArgs.getStartMin()));
    	int endTime = Integer.parseInt("" + twoDigitFormat.format(outArgs.getEndHour()) + twoDigitFormat.format(outArgs.getEndMin()));
    	// For example, 08:00 to 17:30 gives 800 and 1730 and passes. Equal times fail, and so does
    	// 22:00 to 06:00, since 600 is not above 2200.
    	if(endTime <= startTime)
    	{
    		listener.onDialogError(tag, AUTOSTART_TIMER_ERROR_CODE_END_TIME_LESS);
    		ok = false;
    	}
    	
    	return ok;
    }
}
