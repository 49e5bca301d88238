/*
 * Immutable record of one searchable body: an id, a display name, extra search names and a
 * category. DBAccess.searchArray holds these, and the list is cleared and then passed to a native
 * call to be filled.
 */
package com.t11.skyview.database;

import android.support.annotation.Keep;

@Keep
public final class BodyContainer
{
	//--Members
	public final int bodyID;
	public final String bodyName;
	public final String bodySearchNames;
	public final int bodyCategory;

	//--Constructors

	public BodyContainer(int bodyID, String bodyName, String bodySearchNames, int bodyCategory)
	{
		this.bodyID = bodyID;
		this.bodyName = bodyName;
		this.bodySearchNames = bodySearchNames;
		this.bodyCategory = bodyCategory;
	}

	//--Public methods

	public long getBodyCategory()
	{
		return bodyCategory;
	}

	public int getBodyID()
	{
		return bodyID;
	}

	public String getBodyName()
	{
		return bodyName;
	}

	public String getBodySearchNames()
	{
		return bodySearchNames;
	}

	/**
	 * The name is cut at the first '(' and any space before it is kept, so "Sirius (Alpha CMa)"
	 * gives "Sirius ". A name with no '(' comes back whole.
	 */
	public String getBodyShortName()
	{
		String result = bodyName;
		int startC = result.indexOf('(');
		if (startC >= 0)
			result = result.substring(0, startC);
		return result;
	}
}
