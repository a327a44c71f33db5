import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the MIDlet once in this test JVM in MicroEmulator, headless, and sends it keys as the
 * emulator does. Menus 7, 11 and 12 read their keys on the updates, so a key is held for a few.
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

	/** The main menu: through loading, sound prompt (sound on) and title on the first call. */
	static GiftStore mainMenu() throws Exception {
		if (boot().getMenu() == 13) {
			waitFor(0);
			press(-6);
			waitFor(2);
			press(53);
		} else {
			synchronized (game) {
				game.setState(GiftStore.stateIdle);
				game.switchScreen((byte) 3);
			}
		}
		waitFor(3);
		return game;
	}

	static void press(int key) throws Exception {
		game.keyPressed(key);
		Thread.sleep(120);
		game.keyReleased(key);
		Thread.sleep(50);
	}

	/** Moves to the item of the current menu and selects it. */
	static void select(String item) throws Exception {
		for (int i = 0; i < 8 && !menu().items[menu().selected].equals(item); i++)
			press(game.getMenu() == 3 ? -4 : -2);
		press(-5);
	}

	static void waitFor(int menu) throws Exception {
		for (int i = 0; i < 300 && game.getMenu() != menu; i++)
			Thread.sleep(50);
		assertEquals(menu, game.getMenu());
		paint();
	}

	/** Paints the current screen once, as the emulator does. */
	static void paint() {
		game.paint(Image.createImage(128, 128).getGraphics());
	}

	static MenuScreen menu() {
		return (MenuScreen) game.screens[game.getMenu()];
	}
}
