/*
 * Downloads the TLE file in the background, then refreshes everything that depends on it.
 * doInBackground streams the file into a side file, renames it over tle.txt in the dataFiles
 * folder, and records the receipt time in DBAccess and in preferences. fetchDatabaseUpdate uses
 * that receipt time to start at most one download per 24 hours. onPostExecute queues the same
 * refresh sequence as DBUpdate whether or not the download succeeded.
 */
package com.t11.skyview.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.util.Log;

import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sightings.SightingsEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Keep
public class DBUpdateTLE extends AsyncTask<Object, Void, Void>
{
	public static final String TAG = DBUpdateTLE.class.getSimpleName();

	@Override
	public Void doInBackground(Object... objects)
	{
		try
		{
			// The first argument must be a Context; fetchDatabaseUpdate passes the application
			// context.
			Context context = (Context)objects[0];

			URL downloadURL = new URL("https://updates.example/SkyViewUpdateFiles/com.t11.celeste.3.6/tle.txt");

			HttpURLConnection conn = (HttpURLConnection)downloadURL.openConnection();

			HttpURLConnection headConnection = (HttpURLConnection)downloadURL.openConnection();

			headConnection.setRequestMethod("HEAD");

			headConnection.connect();

			File updateFile = new File(context.getFilesDir(), "/dataFiles/tle.txt");
			// The download goes to a file beside it, which replaces tle.txt only once it is whole.
			File downloadFile = new File(context.getFilesDir(), "/dataFiles/tle.txt.download");

			InputStream input = new BufferedInputStream(downloadURL.openStream());

			FileOutputStream os = new FileOutputStream(downloadFile);

			BufferedOutputStream bos = new BufferedOutputStream(os);

			// Copies in 16 KB chunks. read returns -1 only at end of stream and may fill less than
			// the buffer, so only count bytes are written each time.
			byte data[] = new byte[16384];

			int count;

			while ((count = input.read(data)) != -1)
			{
				bos.write(data, 0, count);
			}

			input.close();

			bos.flush();
			bos.close();
			os.flush();
			os.close();
			downloadFile.renameTo(updateFile);

			// Reached only if nothing above threw. Otherwise the old receipt time remains and
			// fetchDatabaseUpdate tries again later.
			DBAccess.timeOfLastDBUpdateReceipt = (int)(System.currentTimeMillis() / 1000);

			SharedPreferences prefUtil = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = prefUtil.edit();

			editor.putInt("timeOfLastDBUpdateReceipt", DBAccess.timeOfLastDBUpdateReceipt);

			editor.commit();
		}
		catch (Exception e)
		{
				// The failure is logged and swallowed, and onPostExecute still runs.
				Log.e(TAG, "Error fetching network TLE file: " + e.toString());
		}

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
