package com.t11.skyview.database;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public abstract class Location implements Serializable
{
	//--Members

	public String	      mName;

	public static final long   serialVersionUID	= -1419747460732215040L;

	//--Constructors

	public Location() {}

	public Location(String inputName)
	{
		mName = inputName;
	}

	//--Public methods

	/**
	 * Makes a deep copy of the current Location object */
	abstract public Location deepCopy();

	/**
	 * @return the mName */
	public String getName()
	{
		return mName;
	}

	/**
	 * @param inputName
	 *            the mName to set */
	public void setName(String inputName)
	{
		mName = inputName;
	}
}
