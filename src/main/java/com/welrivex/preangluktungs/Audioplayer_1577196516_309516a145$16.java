package com.welrivex.preangluktungs;

/**
 * Download listener.
 */
final class Audioplayer_1577196516_309516a145$16 implements Downloader.DownloadListener {

    final Audioplayer_1577196516_309516a145 audioplayer ;

    final AudioItem item ;

    Audioplayer_1577196516_309516a145$16 (final Audioplayer_1577196516_309516a145 audioplayer ,
            final AudioItem item ) {
        this.audioplayer = audioplayer ;
        this.item = item ;
    }

    @Override
	public final void onStatus(final String message , final int code ) {
        // only these codes keep the message
        if ( code == -3 || code == -1 ) {
            // Other codes leave the previous message in place.
            audioplayer.lastStatusMessage = message ;
        }
    }

    @Override
	public final void onComplete(final LoadResult result ) {
		// The result is reported for the item this listener was created with.
		Audioplayer_1577196516_309516a145.access$3300( audioplayer , item , result ) ;
    }
}
