/*
 * A named place with latitude and longitude that can be serialized. Lists of cities come from the
 * native city database, looked up by the owning country's code.
 */
package com.t11.skyview.database;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class City extends Location implements Serializable
{
	//--Members

	public static final long	   serialVersionUID = 2922560564804731212L;

	public double				   mLat;
	public double				   mLng;

	//--Constructors

	public City(String cityName, double lat, double lng)
	{
		super(cityName);

		this.mLat = lat;
		this.mLng = lng;
	}

	//--Static methods

	public static ArrayList<City> getAllCitiesForCountry(Country country)
	{
		return CityDBAccess.citiesForCountry(country.getCountryCode());
	}

	//--Public methods

	@Override
	public City deepCopy()
	{
		// Only name, latitude and longitude go into the copy, which is all the state a City holds.
		City copy = new City(this.getName(), this.getLat(), this.getLng());

		return copy;
	}

	public double getLat()
	{
		return mLat;
	}

	public double getLng()
	{
		return mLng;
	}
}
