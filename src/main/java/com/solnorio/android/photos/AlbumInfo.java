package com.solnorio.android.photos;

import app.model.Payload;

/**
 * Plain holder for one album; fields stay 0 or null until assigned.
 */
public class AlbumInfo extends Payload {

	public long id;
	public String bucketId;
	public String name;
}
