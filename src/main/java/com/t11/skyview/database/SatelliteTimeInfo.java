package com.t11.skyview.database;

import android.support.annotation.Keep;

import java.util.Date;

/**
 * A class to encapsulate information for a single position and time for a satellite
 */
@Keep
public final class  SatelliteTimeInfo
{
	//--Members

	public final double gmt;
	public final double azDeg;
	public final double elDeg;
	public final double apparentVisualMagnitude;
	public final double adjustedVisualMagnitude;

	//--Constructors

	/**
	 * This is a simple immutable data structure
	 *
	 * @param gmt the time for this position, as a Julian date
	 * @param azDeg the azimuth position in degrees
	 * @param elDeg the elevation position in degrees
	 * @param apparentVisualMagnitude the apparent brightness of the object
	 * @param adjustedVisualMagnitude the adjusted brightness of the object
	 */
	public SatelliteTimeInfo(double gmt, double azDeg, double elDeg, double apparentVisualMagnitude, double adjustedVisualMagnitude)
	{
		this.gmt = gmt;
		this.azDeg = azDeg;
		this.elDeg = elDeg;
		this.apparentVisualMagnitude = apparentVisualMagnitude;
		this.adjustedVisualMagnitude = adjustedVisualMagnitude;
	}

	//--Private methods


	/**
	 * Converts a Julian date to milliseconds since 1970-01-01
	 *
	 * @param julianDate the Julian date
	 * @return milliseconds since 1970-01-01, based on whole seconds
	 */
	private long getMillisecondsFrom1970(double julianDate)
	{
		double julianDateAS1970 = 2440587.5;
		double secondsIn24Hours = 86400.0;
		double diffInJulianDate = julianDate - julianDateAS1970;
		double secondsFrom1970 = diffInJulianDate * secondsIn24Hours;
		long seconds = roundOff(secondsFrom1970, 0.0001);
		long result = seconds * 1000L;
		return result;
	}

	private long roundOff(double value, double grain)
	{
		long result = 0l;

		if (grain < 0.0)
			grain *= -1.0;
		else if (grain == 0.0)
			grain = 1.0;

		if (value > 0)
			result = (long)(Math.floor((value / grain) + 0.5) * grain);
		else
			result = (long)(Math.ceil((value / grain) - 0.5) * grain);

		return result;
	}

	//--Public methods

	/**
	 * @return the gmt
	 */
	public double getGmt()
	{
		return gmt;
	}

	/**
	 * @return the azDeg
	 */
	public double getAzDeg()
	{
		return azDeg;
	}

	/**
	 * @return the elDeg
	 */
	public double getElDeg()
	{
		return elDeg;
	}

	/**
	 * @return the apparentVisualMagnitude
	 */
	public double getApparentVisualMagnitude()
	{
		return apparentVisualMagnitude;
	}

	/**
	 * @return the adjustedVisualMagnitude
	 */
	public double getAdjustedVisualMagnitude()
	{
		return adjustedVisualMagnitude;
	}

	public Date getDate()
	{
		long milliseconds = getMillisecondsFrom1970(gmt);
		Date result = new Date(milliseconds);
		return result;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SatelliteTimeInfo").
		append("(").
		append("gmt='").append(getGmt()).append("' ").
		append("azDeg='").append(getAzDeg()).append("' ").
		append("elDeg='").append(getElDeg()).append("' ").
		append("apparentVisualMagnitude='").append(getApparentVisualMagnitude()).append("' ").
		append("adjustedVisualMagnitude='").append(getAdjustedVisualMagnitude()).append("')");

		return sb.toString();
	}
}
