/*
 * Download listener for one audio item: each result is passed, with the activity and item, to the
 * activity's static handleTrackData.
 */
package com.welrivex.preangluktungs;

final class ItemLoadCallback
  implements Downloader.DownloadListener
{
    final Audioplayer_1577196731_8bba4b4a7b activity;
    final AudioItem item;
    
    ItemLoadCallback(Audioplayer_1577196731_8bba4b4a7b activity, AudioItem audioitem)
    {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadresult)
    {
        Audioplayer_1577196731_8bba4b4a7b.handleTrackData(activity, item, loadresult);
    }

    @Override
    public final void onMessage(String s, int i)
    {
        // Only message codes -3 and -1 are kept as downloadError; any other code is ignored.
        if (i == -3 || i == -1)
            activity.downloadError = s;
    }
}
