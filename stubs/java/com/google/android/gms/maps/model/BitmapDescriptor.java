/* Stand-in for Google Play services Maps (renderer not available here): a marker image, kept as a bitmap
   (null if a file could not be decoded) and, when made from a file, its path. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor
{
	public final Bitmap bitmap;
	public final String path;

	BitmapDescriptor(Bitmap bitmap, String path)
	{
		this.bitmap = bitmap;
		this.path = path;
	}
}
