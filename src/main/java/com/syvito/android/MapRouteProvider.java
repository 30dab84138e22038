/*
 * Fetches directions between two points and hands back a list of route steps. Run builds the
 * request address from both points and starts a background Downloader. The Downloader loads the
 * JSON, turns each step of the first leg of the first route into a StepItem, and then passes the
 * list to the callback if that is still reachable.
 */
package com.syvito.android;

import android.os.AsyncTask;

import com.syvito.common.DABIO;
import com.syvito.common.LL;
import com.syvito.helper.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class MapRouteProvider
{
	private LL ll_from;
	private LL ll_to;
	String url;
	/**
	 * Held weakly so a pending request does not keep the listener alive; if the listener has been
	 * collected, the result is dropped.
	 */
	WeakReference<Callback> callback;

	public MapRouteProvider(LL _from, LL _to, Callback _callback)
	{
		callback = new WeakReference<Callback>( _callback );
		ll_from = _from;
		ll_to = _to;
	}
	public void Run()
	{
		// Run must be called after construction; the Downloader reads url from this instance
		// rather than taking it as an argument.
		url = "http://maps.googleapis.com/maps/api/directions/json?" + "origin=" + ll_from + "&destination=" + ll_to + "&sensor=false";
		Downloader task = new Downloader();
		task.execute(this);
	}
	public static interface Callback
	{
		public void onMapRoute(List<StepItem> step);
	}
	public static class StepItem
	{
		public double step_distance;
		public String step_duration;
		public String step_html;
		public LL ll;
		public ArrayList<LL> polyline;

		/**
		 * Any missing key throws JSONException, which the Downloader catches per step, so only
		 * that step is skipped.
		 */
		public StepItem(JSONObject jStep) throws JSONException
		{
			JSONObject jDistance = jStep.getJSONObject( "distance" );
			JSONObject jDuration = jStep.getJSONObject( "duration" );
			JSONObject jStart = jStep.getJSONObject( "start_location" );
			JSONObject jPolyline = jStep.getJSONObject( "polyline" );
			this.step_distance = jDistance.getDouble( "value" );
			this.step_duration = jDuration.getString( "text" );
			this.step_html = jStep.getString( "html_instructions" );
			this.ll = new LL( jStart.getDouble( "lat" ), jStart.getDouble( "lng" ) );
			this.polyline = decodePolyline( jPolyline.getString( "points" ) );
			LogHelper.debug( false, this, "polyline=", this.polyline );
		}
		/**
		 * Each value is a run of characters, each minus 63, carrying five bits; bit 0x20 marks
		 * that more follow, and the low bit of the result gives the sign. Values are deltas added
		 * to running totals, scaled by 1E5. E.g. "A?": A gives b=2, so +1; ? gives 0. That yields
		 * one point (0.00001, 0).
		 */
		ArrayList<LL> decodePolyline(String encoded)
		{
			ArrayList<LL> poly = new ArrayList<LL>();
			int index = 0, len = encoded.length();
			int lat = 0, lng = 0;

			while (index < len)
			{
				int b, shift = 0, result = 0;
				do
				{
					b = encoded.charAt( index++ ) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				}
				while (b >= 0x20);
				int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
				lat += dlat;

				shift = 0;
				result = 0;
				do
				{
					b = encoded.charAt( index++ ) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				}
				while (b >= 0x20);
				int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
				lng += dlng;

				LL p = new LL( ((double) lat / 1E5), ((double) lng / 1E5) );
				poly.add( p );
			}
			return poly;
		}
	}
	private static class Downloader extends AsyncTask<MapRouteProvider, StepItem, ArrayList<StepItem>>
	{
		private MapRouteProvider provider;
		@Override
		protected ArrayList<StepItem> doInBackground(MapRouteProvider... drs)
		{
			LogHelper.debug( true, MapRouteProvider.class, "MapRouteProvider.Downloader.run", "start" );
			ArrayList<StepItem> list = new ArrayList<MapRouteProvider.StepItem>();
			// Kept in a field because onPostExecute needs this provider to reach its callback.
			provider = drs[0];
			String url = provider.url;
			LogHelper.debug( false, this, "MapRouteProvider.Downloader.run", "dequeued=", url );

			JSONObject aroute = DABIO.loadJSONObjectFromURL( url );

			LogHelper.debug( false, this, "route=", aroute );
			try
			{
				// Only the first route and its first leg are read; a null response or a missing
				// route is caught below and returns an empty list.
				JSONArray jLegs = aroute.getJSONArray( "routes" ).getJSONObject( 0 ).getJSONArray( "legs" );
				JSONArray jSteps = jLegs.getJSONObject( 0 ).getJSONArray( "steps" );
				for (int i = 0; i < jSteps.length(); i++)
				{
					try
					{
						list.add( new StepItem( jSteps.getJSONObject( i ) ) );
					}
					catch (JSONException x)
					{
						LogHelper.error( true, this, "Unexpected exception", x );
					}
				}
			}
			catch (NullPointerException x)
			{
				LogHelper.error( true, this, "bad route", "x=", x );
			}
			catch (JSONException x)
			{
				LogHelper.error( true, this, "bad route", "x=", x );
			}
			LogHelper.debug( true, this, "MapRouteProvider.Downloader.run", "finished" );
			return list;
		}
		protected void onProgressUpdate(StepItem... dr)
		{
		}
		@Override
		protected void onPostExecute(ArrayList<StepItem> list)
		{
			if (provider.callback != null)
			{
				Callback provider1 = provider.callback.get();
				if (provider1 != null)
				{
					provider1.onMapRoute( list );
				}
			}
		}
	}
}
