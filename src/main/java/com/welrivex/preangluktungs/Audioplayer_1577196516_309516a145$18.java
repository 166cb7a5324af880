package com.welrivex.preangluktungs;

/**
 * Shows the track information without a track info result.
 */
final class Audioplayer_1577196516_309516a145$18 implements Runnable {

    final Audioplayer_1577196516_309516a145 audioplayer ;

    final AudioItem item ;

    Audioplayer_1577196516_309516a145$18 (
            final Audioplayer_1577196516_309516a145 audioplayer ,
            final AudioItem item ) {
        this.audioplayer = audioplayer ;
        this.item = item ;
    }

    @Override
	public final void run() {
        audioplayer
                .removeDialog( 3 ) ;
        Audioplayer_1577196516_309516a145.access$5300( audioplayer ) ;
        // Unlike the track info callback, access$5500 runs here before the info fields are filled
        // and showingInfo is set.
        Audioplayer_1577196516_309516a145.access$5500( audioplayer ) ;

        audioplayer .infoTitle = item .title ;
        // No track info is available, so only the item's title and description are shown.
        audioplayer .infoArtist = "" ;
        audioplayer .infoAlbum = "" ;
        audioplayer .infoGenre = "" ;
        audioplayer .infoComment = "" ;
        audioplayer .infoDescription = item .description ;

       Audioplayer_1577196516_309516a145.access$5100( audioplayer ) ;
        audioplayer .showingInfo = true ;

        audioplayer
                .showDialog( 2 ) ;

    }
}
