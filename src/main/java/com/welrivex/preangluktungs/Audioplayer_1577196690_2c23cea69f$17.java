package com.welrivex.preangluktungs;

final class Audioplayer_1577196690_2c23cea69f$17 implements TrackInfoCallback {

	final Audioplayer_1577196690_2c23cea69f this$0;
	final AudioItem val$ti;

	Audioplayer_1577196690_2c23cea69f$17(Audioplayer_1577196690_2c23cea69f mediaplayer, AudioItem audioitem) {
		this.this$0 = mediaplayer;
		this.val$ti = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this$0.removeDialog(3);
		Audioplayer_1577196690_2c23cea69f.access$5300(this$0);
		this$0.infoTitle = val$ti.title;
		// A null trackinfo leaves artist, album and genre as empty strings, so these fields are
		// never null.
		if(trackinfo != null) {
			this$0.infoArtist = trackinfo.artist;
			this$0.infoAlbum = trackinfo.album;
			this$0.infoGenre = trackinfo.genre;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = val$ti.description;
		Audioplayer_1577196690_2c23cea69f.access$5100(this$0);
		// Set before showDialog(2), so the dialog is built with trackInfoLoaded already true.
		this$0.trackInfoLoaded = true;
		Audioplayer_1577196690_2c23cea69f.access$5500(this$0);
		this$0.showDialog(2);
	}
}
