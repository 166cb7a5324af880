package com.welrivex.preangluktungs;

final class Audioplayer_1577196603_3def0326d1$16 implements Downloader.DownloadListener
{
	final Audioplayer_1577196603_3def0326d1 owner;
	final AudioItem item;

	Audioplayer_1577196603_3def0326d1$16(Audioplayer_1577196603_3def0326d1 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onLoaded(LoadResult loadResult)
	{
		Audioplayer_1577196603_3def0326d1.applyTrackData(owner, item, loadResult);
	}

	/**
	 * Only codes -1 and -3 record the failed filename. All other codes are ignored.
	 */
	@Override
	public final void onStatusChanged(String filename, int loadStatus)
	{
		switch (loadStatus) {
			case -1:
			case -3:
				owner.failedFilename = filename;
				break;
		}
	}
}
