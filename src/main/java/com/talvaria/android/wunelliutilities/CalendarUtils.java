package com.talvaria.android.wunelliutilities;

import java.util.Calendar;

public class CalendarUtils
{
	/**
	 * Returns the Age in Years of the inputted Date of Birth
	 * @param dateOfBirth
	 * Date Of Birth as a Calendar Object
	 * @return
	 * Age in Years, or -1 if something went wrong
	 */
	public static int GetAgeInYears(Calendar dateOfBirth)
	{
		int age = -1;
				
		try
		{
			Calendar dob = (Calendar)dateOfBirth.clone();
			Calendar today = Calendar.getInstance();
			
			//Sanity check DOB is after today
			if (dob.after(today))
			{
				age = -1;
			}
			else
			{
				//Get year diff
				int ageInYears = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR); 
				
				//Today's Month is before dob Month? - year not complete
				if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH))
				{
					ageInYears--;
				}
				else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
				{
					ageInYears--;
				}
				
				age = ageInYears;
			}
		}
		catch (Exception e)
		{
			age = -1;
		}
		
		return age;
	}
	
	/**
	 * Return the Calendar object for random time within the day
	 * 
	 * @param startHour
	 * Hour you want the calendar to start on
	 * @param endHour
	 * Hour you want the calendar to end before
	 * @return
	 * Calendar object in the future
	 */
	public static Calendar GetRandomCalendar(int startHour, int endHour)
	{
		/*First we get a new random hour within the time range*/
		int newRandomHour = MathUtils.GetRandomInteger(startHour, (endHour - 1));
		int newRandomMin = MathUtils.GetRandomInteger(0, 59);
		int newRandomSecond = MathUtils.GetRandomInteger(0, 59);
		
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, newRandomHour);
		c.set(Calendar.MINUTE, newRandomMin);
		c.set(Calendar.SECOND, newRandomSecond);
		
		/*If the current calendar object is before now, then just add a day*/
		if (c.getTimeInMillis() < System.currentTimeMillis())
		{
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		return c;
	}
}
