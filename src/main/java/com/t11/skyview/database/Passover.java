/*
 * Pairs a body with one time and brightness sample from a pass and turns it into display text: a
 * clock time, and a phrase that ranks brightness by adjusted magnitude, optionally followed by
 * that time. DBAccess also uses SECONDS_IN_24_HOURS to space out TLE downloads.
 */
package com.t11.skyview.database;

import android.content.res.Resources;
import android.support.annotation.Keep;

import com.t11.skyview.R;
import com.t11.skyview.scene.BodyInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A class pairing a body with the time information of one of its passovers
 */
@Keep
public final class Passover
{
	//--Constants

	public static final int SECONDS_IN_24_HOURS 					= 86400;
	public static final int MINUTES_IN_24_HOURS 					= 1440;

	//--Members

	public final BodyInfo bodyInfo;
	public final SatelliteTimeInfo satelliteTimeInfo;
	/**
	 * Each Passover builds its own 12-hour formatter with an AM/PM marker in the default locale.
	 * It formats in the device's default time zone.
	 */
	public SimpleDateFormat mDateFormatGmt;

	//--Constructors

	public Passover(BodyInfo bodyInfo, SatelliteTimeInfo satelliteTimeInfo)
	{
		this.bodyInfo = bodyInfo;
		this.satelliteTimeInfo = satelliteTimeInfo;
		this.mDateFormatGmt = new SimpleDateFormat("hh:mm a", Locale.getDefault());
	}

	//--Public methods

	public BodyInfo getBodyInfo()
	{
		return bodyInfo;
	}

	public String getPassoverTime()
	{
		Date passoverDate = satelliteTimeInfo.getDate();
		String result = mDateFormatGmt.format(passoverDate);
		return result;
	}

	public String getPassoverVisibilityInSpokenWord(boolean includeHourMinuteWhenVisible, Resources resources)
	{
		String result;

		// Smaller magnitudes are brighter. Exactly 99.0 means below the horizon. Otherwise a value
		// above 5 is really dim, above 3 is dim, above 1 is visible, and 1 or less is very
		// visible. So 5.0 reads as dim and 2.4 as visible.
		if (satelliteTimeInfo.getAdjustedVisualMagnitude() == 99.0)
		{
			result = resources.getString(R.string.passovers_below_horizon);
		}
		else if (satelliteTimeInfo.getAdjustedVisualMagnitude() > 5.0)
		{
			result = resources.getString(R.string.passovers_really_dim);
		}
		else if (satelliteTimeInfo.getAdjustedVisualMagnitude() > 3.0)
		{
			result = resources.getString(R.string.passovers_dim);
		}
		else if (satelliteTimeInfo.getAdjustedVisualMagnitude() > 1.0)
		{
			// The time is appended only when the caller asks for it and gmt is at least 0.5 / 1440
			// days, about 0.000347. A gmt of 0 gives the plain phrase.
			if (includeHourMinuteWhenVisible)
			{
				//-- Half a minute, in days
				if (satelliteTimeInfo.getGmt() < 0.5 / MINUTES_IN_24_HOURS)
				{
					result = resources.getString(R.string.passovers_visible_naked_eye);
				}
				else
				{
					String baseText = resources.getString(R.string.passovers_visible_naked_eye);
					StringBuilder modifiedText = new StringBuilder(baseText);
					modifiedText.append(" (").append(mDateFormatGmt.format(satelliteTimeInfo.getDate())).append(")");
					result = modifiedText.toString();
				}
			}
			else
			{
				result = resources.getString(R.string.passovers_visible_naked_eye);
			}
		}
		else
		{
			// Same time rule as the visible branch, using the very-visible phrase.
			if (includeHourMinuteWhenVisible)
			{
				//-- Half a minute, in days
				if (satelliteTimeInfo.getGmt() < 0.5 / MINUTES_IN_24_HOURS)
				{
					result = resources.getString(R.string.passovers_very_visible_naked_eye);
				}
				else
				{
					String baseText = resources.getString(R.string.passovers_very_visible_naked_eye);
					StringBuilder modifiedText = new StringBuilder(baseText);
					modifiedText.append(" (").append(mDateFormatGmt.format(satelliteTimeInfo.getDate())).append(")");
					result = modifiedText.toString();
				}
			}
			else
			{
				result = resources.getString(R.string.passovers_very_visible_naked_eye);
			}
		}

		return result;
	}

	public SatelliteTimeInfo getSatelliteTimeInfo()
	{
		return satelliteTimeInfo;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Passover").
		append("(").
		append("bodyInfo='").append(getBodyInfo()).append("' ").
		append("satelliteTimeInfo='").append(getSatelliteTimeInfo()).append("'").
		append(")");

		return sb.toString();
	}
}
