import static org.junit.Assert.assertEquals;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the MIDlet once in this test JVM in MicroEmulator, headless, and sends it keys as the
 * emulator does. The loop polls some keys on its updates, so a key is held for a few of them.
 */
final class Game {
	static GiftStore game;

	static GiftStore boot() throws Exception {
		if (game == null) {
			Headless.main(new String[] {"--rms", "memory", "--propertiesjad",
				"target/classes/META-INF/MANIFEST.MF", "--appclassloader", "system", "GiftMIDlet"});
			for (int i = 0; i < 200 && game == null; i++) {
				Thread.sleep(50);
				if (MIDletBridge.getCurrentMIDlet() instanceof GiftMIDlet)
					game = ((GiftMIDlet) MIDletBridge.getCurrentMIDlet()).game;
			}
		}
		return game;
	}

	/** Boots the game and goes through the loading, the sound prompt and the title. */
	static GiftStore mainMenu(int soundKey) throws Exception {
		boot();
		waitFor(0);
		press(soundKey);
		waitFor(2);
		press(53);
		waitFor(3);
		return game;
	}

	static void press(int key) throws Exception {
		game.keyPressed(key);
		Thread.sleep(120);
		game.keyReleased(key);
		Thread.sleep(50);
	}

	static void waitFor(int menu) throws Exception {
		for (int i = 0; i < 300 && game.getMenu() != menu; i++)
			Thread.sleep(50);
		assertEquals(menu, game.getMenu());
	}

	static MenuScreen menu() {
		return (MenuScreen) game.screens[game.getMenu()];
	}
}
