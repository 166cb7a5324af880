package com.welrivex.preangluktungs;

final class Audioplayer_1577196425_08f4b9bd1c$18 implements Runnable {
	final Audioplayer_1577196425_08f4b9bd1c owner;
	final AudioItem item;

	Audioplayer_1577196425_08f4b9bd1c$18(Audioplayer_1577196425_08f4b9bd1c owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		// Used when there is no track info. It fills the same fields as the info callback, but
		// with empty artist, album, genre and notes.
		owner.removeDialog(3);
		Audioplayer_1577196425_08f4b9bd1c.access$5300(owner);
		Audioplayer_1577196425_08f4b9bd1c.access$5500(owner);
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackNotes = "";
		owner.trackDescription = item.description;
		Audioplayer_1577196425_08f4b9bd1c.access$5100(owner);
		owner.trackInfoLoaded = true;
		owner.showDialog(2);
	}
}
