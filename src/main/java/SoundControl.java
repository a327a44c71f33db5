/*
 * Keeps at most one MIDI player, with the sound and vibration switches in static fields shared by
 * every caller. play replaces any running player with one for resource "/n.mid". stop, or turning
 * sound off, closes the player and resets the track to -1.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music ("/track.mid") and the sound and vibration settings.
 */
public final class SoundControl {
	public static Display display;

	private static boolean soundOn = true;
	private static boolean vibrationOn = true;
	private static Player player;
	private static int track = -1;

	public static void play(int newTrack, boolean loop) {
		// With sound off, play leaves the track and player as they are.
		if (!soundOn)
			return;
		stop();
		track = newTrack;
		try {
			player = Manager.createPlayer(SoundControl.class.getResourceAsStream("/" + newTrack + ".mid"),
				"audio/midi");
			if (loop)
				player.setLoopCount(-1);
			player.start();
		} catch (Exception e) {
			// No music where the device can't play it; the track still counts as the current one.
		}
	}

	public static void stop() {
		track = -1;
		if (player != null) {
			try {
				player.stop();
				player.close();
			} catch (Exception e) {
			}
			player = null;
		}
	}

	public static int currentTrack() {
		return track;
	}

	public static boolean isSoundOn() {
		return soundOn;
	}

	public static void setSound(boolean on) {
		soundOn = on;
		if (!on)
			stop();
	}

	public static boolean isVibrationOn() {
		return vibrationOn;
	}

	public static void setVibration(boolean on) {
		vibrationOn = on;
	}

	public static void vibrate() {
		// display is set by BaseCanvas's constructor, so until then vibrate does nothing.
		if (vibrationOn && display != null)
			display.vibrate(200);
	}
}
