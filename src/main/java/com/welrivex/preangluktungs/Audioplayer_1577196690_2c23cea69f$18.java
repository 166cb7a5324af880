package com.welrivex.preangluktungs;

final class Audioplayer_1577196690_2c23cea69f$18 implements Runnable {

	final Audioplayer_1577196690_2c23cea69f this$0;
	final AudioItem val$ti;

	Audioplayer_1577196690_2c23cea69f$18(Audioplayer_1577196690_2c23cea69f mediaplayer, AudioItem audioitem) {
		this.this$0 = mediaplayer;
		this.val$ti = audioitem;
	}

	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1577196690_2c23cea69f.access$5300(this$0);
		Audioplayer_1577196690_2c23cea69f.access$5500(this$0);
		this$0.infoTitle = val$ti.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoDescription = val$ti.description;
		Audioplayer_1577196690_2c23cea69f.access$5100(this$0);
		this$0.trackInfoLoaded = true;
		this$0.showDialog(2);
	}
}
