package com.solnorio.android.photos;

import android.net.Uri;

import app.model.Payload;

/**
 * Plain holder for one photo; latitude and longitude stay 0.0 until assigned.
 */
public class PhotoInfo extends Payload {

	public long id;
	public long dateTaken;

	public long dateCreate;
	public String path;

	public Uri uri;

	public double latitude;
	public double longitude;
}
