package com.welrivex.preangluktungs;

/**
 * TrackInfo callback.
 */
final class Audioplayer_1577196516_309516a145$17 implements
        TrackInfoCallback {

    final Audioplayer_1577196516_309516a145 audioplayer ;

    final AudioItem item ;

    Audioplayer_1577196516_309516a145$17 (
            final Audioplayer_1577196516_309516a145 audioplayer ,
            final AudioItem item ) {
        this.audioplayer = audioplayer ;
        this.item = item ;
    }

    @Override
	public final void onTrackInfo(final TrackInfo trackInfo ) {

        // show the information from the trackinfo request

        audioplayer
                .removeDialog( 3 ) ;

        Audioplayer_1577196516_309516a145.access$5300( audioplayer ) ;

        audioplayer .infoTitle = item .title ;

        // A null result still shows the dialog, with artist, album and genre left empty; the title
        // and description always come from the item.
        if ( trackInfo != null ) {
            audioplayer .infoArtist = trackInfo .artist ;
            audioplayer .infoAlbum = trackInfo .album ;
            audioplayer .infoGenre = trackInfo .genre ;
        } else {
            audioplayer .infoArtist = "" ;
            audioplayer .infoAlbum = "" ;
            audioplayer .infoGenre = "" ; }
        // The comment is always cleared, whatever the track info holds.
        audioplayer .infoComment = "" ;
        audioplayer .infoDescription = item .description ;

       Audioplayer_1577196516_309516a145.access$5100( audioplayer ) ;

        audioplayer .showingInfo = true ;

        Audioplayer_1577196516_309516a145.access$5500( audioplayer ) ;

        audioplayer
                .showDialog( 2 ) ;

    }

}
