/*
 * Background task whose background step does nothing. When it finishes, it queues on the scene
 * controller a native TLE refresh, a sightings refresh, reloads of satellites, constellations and
 * planets, and a rebuild of the search list, in that order.
 */
package com.t11.skyview.database;

import android.os.AsyncTask;
import android.support.annotation.Keep;

import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sightings.SightingsEngine;

@Keep
 public class DBUpdate extends AsyncTask<Object, Void, Void>
{
	@Override
	public Void doInBackground(Object... objects)
	{
		return null;
	}

	@Override
	public void onPostExecute(Void param)
	{
		SceneViewController.getInstance().queueRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				//-- Force the native SightingsEngine to refresh
				DBAccess.getInstance().refreshTLEData();
				SightingsEngine.instance.refresh();

				SceneViewController.getInstance().reloadSatellites();
				SceneViewController.getInstance().reloadConstellations();
				SceneViewController.getInstance().reloadPlanets();
				DBAccess.getInstance().populateSearchArray();
			}
		});
	}
}
