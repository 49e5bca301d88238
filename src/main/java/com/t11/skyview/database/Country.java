/*
 * A named country with a code. The code is the key that CityDBAccess uses to find the country's
 * cities, and the full country list comes from the native database.
 */
package com.t11.skyview.database;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class Country extends Location implements Serializable
{
	//--Members

	public static final long	   serialVersionUID	= -1205612092559619794L;
	public String				   mCountryCode;

	//--Constructors

	public Country(String countryName, String countryCode)
	{
		super(countryName);

		this.mCountryCode = countryCode;
	}

	//--Static methods

	public static ArrayList<Country> getAllCountries()
	{
		return CityDBAccess.countries();
	}

	//--Public methods

	@Override
	public Country deepCopy()
	{
		// The copy gets the same name and code strings.
		Country copy = new Country(this.getName(), this.getCountryCode());

		return copy;
	}

	public String getCountryCode()
	{
		return mCountryCode;
	}
}
