/*
 * Keeps one looping media player per track, loaded once by the constructor, and offers static
 * calls that start one track while silencing the rest. trackFiles and trackTypes are matched by
 * index, and the shared players array is filled only when an instance is built.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
	static String [] trackFiles = {
	  /*0*/ "jineng.mid",
	  /*1*/ "dead.mid",
	  /*2*/ "menu.mid",
	  /*3*/ "open1.mid",
	  /*4*/ "open2.mid",
	  /*5*/ "rank1.mid",
	  /*6*/ "rank2.mid",
	  /*7*/ "boss.mid",
	};
	static String [] trackTypes = {
	  /*0*/ "audio/midi",
	  /*1*/ "audio/midi",
	  /*2*/ "audio/midi",
	  /*3*/ "audio/midi",
	  /*4*/ "audio/midi",
	  /*5*/ "audio/midi",
	  /*6*/ "audio/midi",
	  /*7*/ "audio/midi",
	};
	private static Player [] players = new Player[trackFiles.length];
	
	static int currentTrack = 0;
	static int lastTrack = 0;
	public MusicPlayer() {
		InputStream is;
		for (int i=0; i<players.length; i++) {
		  is = getClass().getResourceAsStream("/" + trackFiles[i]);
		  try {
		    players[i] = Manager.createPlayer(is, trackTypes[i]);
		    players[i].realize();
		    players[i].prefetch();
		    // A loop count of -1 makes the track repeat until it is stopped.
		    players[i].setLoopCount(-1);
		  } catch(Exception ex) {
			// A track that fails to load leaves its slot null, which the stop and close loops
			// skip.
			ex.printStackTrace();
		  }
		}
	}
	
	public static void playTrack(int track) {
		if(!AnimationState.soundOn) return;
		stopOtherTracks(track);
		try {
			// A track that is already playing keeps its position, and any other track is rewound
			// to the start, so calling playTrack twice with the same track does not restart it.
			if (players[track].getState() != Player.STARTED) {
				players[track].setMediaTime(0);
				players[track].start();
			}
		} catch(MediaException mex) {
		} catch(Exception ex) {
		}
	}
	
	public final static void stopTrack(int track) {
		try {
			if (players[track] != null)
				players[track].stop();
		} catch(MediaException mex) {
		}
	}
	
	public final static void stopOtherTracks(int except) {
		for (int i=0; i<players.length; i++) {
			if (i != except && players[i] != null) {
				try {
					players[i].stop();
				} catch(MediaException mex) {
				}
			}
		}
	}
	
	public final static void stopAll() {
		for (int i=0; i<players.length; i++) {
			try {
				if (players[i] != null)
					players[i].stop();
			} catch(MediaException mex) {
			}
		}
	}
	
	public final static void closeAll() {
		for (int i=0; i<players.length; i++) {
			if (players[i] != null)
				players[i].close();
		}
	}
}
