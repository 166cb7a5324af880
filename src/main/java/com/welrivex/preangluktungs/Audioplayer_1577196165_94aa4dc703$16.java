package com.welrivex.preangluktungs;

/**
 * Forwards loaded data to the activity and records the URL for selected failure statuses.
 */
final class Audioplayer_1577196165_94aa4dc703$16 implements Downloader.LoadCallback
{
	
	final Audioplayer_1577196165_94aa4dc703 activity;
	final AudioItem audioItem;
    
    Audioplayer_1577196165_94aa4dc703$16(Audioplayer_1577196165_94aa4dc703 activity, final AudioItem audioItem)
	{
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onLoaded(TrackData data)
	{
		this.activity.onTrackDataLoaded(this.audioItem, data);
	}

	@Override
	public final void onStatusChanged(String url, int status)
	{
		switch (status)
		{
			// Statuses -3 and -1 both store the URL in failedUrl. Any other status leaves it
			// unchanged.
			case -3:
			case -1:
				this.activity.failedUrl = url;
				break;

			default:
				break;
		}
	}

}
