/*
 * Creates the game on the first startApp only, shows it and starts its loop. Pausing stops the
 * loop, and destroying also stops the music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game on its loading screen (13).
 */
public final class GiftMIDlet extends MIDlet {
	public GiftStore game;

	protected void startApp() {
		if (game == null)
			game = new GiftStore(this, (byte) 13, (short) 128, (short) 128);
		Display.getDisplay(this).setCurrent(game);
		game.start();
	}

	protected void pauseApp() {
		game.stop();
	}

	protected void destroyApp(boolean unconditional) {
		game.stop();
		SoundControl.stop();
	}
}
