/*
 * Walks the menus of the running emulated game from the main menu (3). It covers the main menu's
 * items, the settings and the Clear Records prompt, the scrolling Instructions and About pages,
 * the Gift Store with a pending gift, and the music on hide and show. Each test first resets
 * sound, newGift and giftLevel, because these statics persist across the one booted game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** The menus, each from the main menu of a running game. */
public class MenuTest {
	private GiftStore game;

	@Before
	public void atTheMainMenu() throws Exception {
		SoundControl.setSound(true);
		PuzzleScreen.newGift = false;
		GiftStore.giftLevel = 0;
		game = Game.mainMenu();
	}

	@Test
	public void mainMenuMovesThroughItsItemsAndOffersResumeAndFreeModeByState() throws Exception {
		MenuScreen menu = Game.menu();
		assertArrayEquals(new String[] {"Dress Up Mode", "Gift Store", "Settings", "Instructions", "About"},
			menu.items);
		// -3 at item 0 leaves it there. -4 and 54 each move one item on and 52 one back, ending on
		// item 1, Gift Store, which 53 opens as menu 7.
		Game.press(-3);
		assertEquals(0, menu.selected);
		Game.press(-4);
		Game.press(54);
		Game.press(52);
		assertEquals(1, menu.selected);
		Game.press(53);
		Game.waitFor(7);

		// The paused state with level 5 gives the longer list checked next.
		GiftStore.giftLevel = 5;
		synchronized (game) {
			game.setState(GiftStore.statePaused);
			game.switchScreen((byte) 3);
		}
		assertArrayEquals(new String[] {"Resume Game", "Dress Up Mode", "Free Mode", "Gift Store", "Settings",
			"Instructions", "About"}, Game.menu().items);
	}

	@Test
	public void settingsApplyOnTheRightSoftKeyAndClearRecordsAsksFirst() throws Exception {
		// Swaps the emulator's device for a proxy that counts vibrate calls, and restores the real
		// one in finally.
		final Device device = DeviceFactory.getDevice();
		final int[] vibrations = {0};
		Field field = DeviceFactory.class.getDeclaredField("device");
		field.setAccessible(true);
		field.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					if (method.getName().equals("vibrate"))
						vibrations[0]++;
					return method.invoke(device, args);
				}
			}));
		try {
			Game.select("Settings");
			Game.waitFor(4);
			// Sound is toggled once and vibration three times. Only the second vibration press
			// vibrates. The labels change at once, while SoundControl keeps the old sound setting
			// until -7.
			Game.press(-5);
			Game.press(-2);
			Game.press(-5);
			assertEquals(0, vibrations[0]);
			Game.press(-5);
			assertEquals(1, vibrations[0]);
			Game.press(-5);
			assertArrayEquals(new String[] {"Sound Off", "Vibration Off", "Clear Records"}, Game.menu().items);
			assertTrue(SoundControl.isSoundOn());
			Game.press(-7);
			Game.waitFor(3);
			assertFalse(SoundControl.isSoundOn());
			assertFalse(SoundControl.isVibrationOn());
		} finally {
			field.set(null, device);
			SoundControl.setSound(true);
			SoundControl.setVibration(true);
		}

		// In paused state at level 4, Clear Records opens its prompt (12). -7 backs out to the
		// settings, and -6 confirms. That leaves a main menu without Resume Game, level 0, and a
		// saved level of 0.
		GiftStore.giftLevel = 4;
		game.setState(GiftStore.statePaused);
		Game.select("Settings");
		Game.select("Clear Records");
		Game.waitFor(12);
		Game.press(-7);
		Game.waitFor(4);
		Game.select("Clear Records");
		Game.waitFor(12);
		Game.press(-6);
		Game.waitFor(3);
		assertEquals("Dress Up Mode", Game.menu().items[0]);
		assertEquals(0, GiftStore.giftLevel);
		assertEquals(0, SaveData.read("Gift Store", 1)[0]);
	}

	@Test
	public void instructionsAndAboutScrollWithinTheirBoundsAndReturn() throws Exception {
		Game.select("Instructions");
		Game.waitFor(8);
		MenuScreen page = Game.menu();
		// Each wrapped line must fit the box less 15 pixels.
		for (int i = 0; i < page.items.length; i++)
			assertTrue(page.items[i], MenuScreen.font.stringWidth(page.items[i]) <= page.boxWidth - 15);
		Game.press(-1);
		assertEquals(0, page.selected);
		// Holding down for 600 ms, about 15 updates, must scroll at least three rows.
		game.keyPressed(-2);
		Thread.sleep(600);
		game.keyReleased(-2);
		assertTrue(page.selected >= 3);
		// At the last scroll position, a further down (56) keeps selected where it is.
		page.selected = page.items.length - page.rowsVisible;
		Game.press(56);
		assertEquals(page.items.length - page.rowsVisible, page.selected);
		Game.paint();
		Game.press(-7);
		Game.waitFor(3);

		Game.select("About");
		Game.waitFor(9);
		assertTrue(Arrays.asList(Game.menu().items).contains("V.1.0"));
		Game.press(-7);
		Game.waitFor(3);
	}

	@Test
	public void giftStoreOpensGiftInfoAndPlaysAPendingNewGift() throws Exception {
		GiftStore.giftLevel = 5;
		// Level 5 with 23 of accessory 0 must mark exactly two of the 30 pieces used.
		GiftStore.giftCounts[0] = 23;
		Game.select("Gift Store");
		Game.waitFor(7);
		assertEquals(5, SoundControl.currentTrack());
		int pieces = 0;
		for (int i = 0; i < 30; i++)
			if (MenuScreen.pieceUsed[i])
				pieces++;
		assertEquals(2, pieces);
		// -6 opens gift info (11); -7 steps back to the store, then to the main menu.
		Game.press(-6);
		Game.waitFor(11);
		Game.press(-7);
		Game.waitFor(7);
		Game.press(-7);
		Game.waitFor(3);

		// Sets a pending gift as PuzzleScreen.complete does, with animation 1 loaded. Opening the
		// store leaves the level at 5 until the store's updates raise it to 6 and save it.
		PuzzleScreen.newGift = true;
		Sprites.load(1);
		Game.select("Gift Store");
		assertEquals(5, GiftStore.giftLevel);
		for (int i = 0; i < 100 && PuzzleScreen.newGift; i++)
			Thread.sleep(20);
		assertEquals(6, GiftStore.giftLevel);
		assertEquals(6, SaveData.read("Gift Store", 1)[0]);
		Game.paint();
	}

	@Test
	public void hidingStopsTheMusicAndShowingRestartsItButOnSomeMenus() throws Exception {
		assertEquals(0, SoundControl.currentTrack());
		// Hiding stops the music (track -1), and showing the main menu plays track 0 again.
		game.hideNotify();
		assertEquals(-1, SoundControl.currentTrack());
		game.showNotify();
		assertEquals(0, SoundControl.currentTrack());

		// On menu 6 the same hide and show leave no music playing.
		synchronized (game) {
			game.switchScreen((byte) 6);
		}
		game.hideNotify();
		game.showNotify();
		assertEquals(-1, SoundControl.currentTrack());
	}
}
