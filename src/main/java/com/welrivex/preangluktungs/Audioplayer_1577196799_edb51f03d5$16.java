package com.welrivex.preangluktungs;

final class Audioplayer_1577196799_edb51f03d5$16 implements Downloader.DownloadListener{
    final AudioItem item;
    
    final Audioplayer_1577196799_edb51f03d5 outer;
    
    Audioplayer_1577196799_edb51f03d5$16(
            Audioplayer_1577196799_edb51f03d5 act, AudioItem audioitem) {
        outer = act;
        item = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadresult) {
        Audioplayer_1577196799_edb51f03d5.access$3300(outer, item, loadresult);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 are kept in lastError. Any other code is dropped.
        if (i == -3 || i == -1)
            outer.lastError = s;
    }
}
