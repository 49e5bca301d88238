/*
 * Serializable holder that lets a list of cities travel as one object. The list is stored as
 * given.
 */
package com.t11.skyview.database;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class CityListWrapper implements Serializable
{
	public static final long serialVersionUID = 7668984092789798185L;

	public ArrayList<City> cityList;

	public CityListWrapper(ArrayList<City> cities)
	{
		cityList = cities;
	}

	public ArrayList<City> getCities()
	{
		return cityList;
	}
};
