/* Stand-in for Google Play services Maps (renderer not available here): makes marker images from a bitmap or
   an image file. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory
{
	public static BitmapDescriptor fromBitmap(Bitmap image)
	{
		return new BitmapDescriptor(image, null);
	}

	public static BitmapDescriptor fromPath(String absolutePath)
	{
		return new BitmapDescriptor(BitmapFactory.decodeFile(absolutePath), absolutePath);
	}
}
