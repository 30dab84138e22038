/* Stand-in for android-maps-utils' KML layer (its map needs the Play services renderer): reads the KML's
   placemarks (name and coordinates) and, once added, is kept in GoogleMap.layers; draws nothing. */
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KmlLayer
{
	public static final class Placemark
	{
		public final String name;
		public final List<LatLng> coordinates;

		Placemark(String name, List<LatLng> coordinates)
		{
			this.name = name;
			this.coordinates = coordinates;
		}
	}

	private final GoogleMap map;
	public final List<Placemark> placemarks = new ArrayList<>();

	/**
	 * The context argument is ignored in this stub, while the library's layer uses it to load
	 * images that the KML refers to.
	 */
	public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException
	{
		this.map = map;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stream, null);
		String name = null;
		List<LatLng> coordinates = null; // non-null inside a Placemark
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
		{
			if (event == XmlPullParser.START_TAG)
			{
				String tag = parser.getName();
				if (tag.equals("Placemark"))
				{
					name = null;
					// All geometries of one placemark, such as a MultiGeometry's parts, go into
					// this one list here, while the library keeps each geometry apart.
					coordinates = new ArrayList<>();
				}
				else if (coordinates != null && tag.equals("name") && name == null)
					name = parser.nextText().trim();
				else if (coordinates != null && tag.equals("coordinates"))
				{
					// tuples "longitude,latitude[,altitude]" separated by white space
					for (String tuple : parser.nextText().trim().split("\\s+"))
					{
						if (tuple.isEmpty())
							continue;
						String[] parts = tuple.split(",");
						coordinates.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
					}
				}
			}
			else if (event == XmlPullParser.END_TAG && parser.getName().equals("Placemark"))
			{
				placemarks.add(new Placemark(name, coordinates));
				coordinates = null;
			}
		}
	}

	public void addLayerToMap()
	{
		map.layers.add(this);
	}
}
