package com.welrivex.preangluktungs;

final class Audioplayer_1577196425_08f4b9bd1c$17 implements
		TrackInfoCallback {
	final Audioplayer_1577196425_08f4b9bd1c owner;
	final AudioItem item;

	Audioplayer_1577196425_08f4b9bd1c$17(Audioplayer_1577196425_08f4b9bd1c owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown at the end.
		owner.removeDialog(3);
		Audioplayer_1577196425_08f4b9bd1c.access$5300(owner);
		owner.trackTitle = item.title;
		// When no info arrives, artist, album and genre are set to empty strings so values from an
		// earlier track are not kept.
		if (info != null ) {
			owner.trackArtist = info.artist;
			owner.trackAlbum = info.album;
			owner.trackGenre = info.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackNotes = "";
		owner.trackDescription = item.description;
		Audioplayer_1577196425_08f4b9bd1c.access$5100(owner);
		// Set before access$5500 runs and dialog 2 is shown. In the Runnable variant, access$5500
		// runs before the fields are filled.
		owner.trackInfoLoaded = true;
		Audioplayer_1577196425_08f4b9bd1c.access$5500(owner);
		owner.showDialog(2);
	};
}
