/*
 * Follows one start of the shared emulated game, in the order a start takes; NAME_ASCENDING runs
 * the tests in that order. The loading screen (13) loads all 129 sprites over its updates, then
 * come the sound prompt (0), the splash (1) and the title (2). Then the save record is checked,
 * and the game exits from the main menu. Each test picks up the game where the one before left it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The start of the game, in the order a start takes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	private static int loadedSprites() {
		int n = 0;
		for (int i = 0; i < 129; i++)
			if (Sprites.images[i] != null)
				n++;
		return n;
	}

	@Test
	public void loadingFillsTheBarWhileTheSpritesLoadThenAsksForSound() throws Exception {
		GiftStore game = Game.boot();
		MenuScreen loading = Game.menu();
		assertEquals(13, game.getMenu());
		Game.paint();
		boolean partly = false;
		while (game.getMenu() == 13) {
			int n = loadedSprites();
			// Notes whether any poll saw some but not all sprites loaded, so the loading is spread
			// over updates.
			partly |= n > 0 && n < 129;
			Thread.sleep(20);
		}
		assertTrue(partly);
		assertEquals(129, loadedSprites());
		// 135 * 100 / 135 = 100, while 134 ticks would give 99, so the bar must have run its full
		// 135 ticks.
		assertEquals(100, loading.tick * 100 / 135);
		Game.waitFor(0);
	}

	@Test
	public void soundPromptSetsTheSoundThenSplashAndTitleOpenTheMainMenu() throws Exception {
		GiftStore game = Game.boot();
		Game.waitFor(0);
		Game.press(-7);
		assertFalse(SoundControl.isSoundOn());
		MenuScreen splash = Game.menu();
		Game.waitFor(1);
		Game.waitFor(2);
		// The splash lasted 21 updates before the title.
		assertEquals(21, splash.tick);
		Game.press(56);
		Game.waitFor(3);
		// With sound off, reaching the main menu starts no music. With sound on, the main menu
		// plays track 0.
		assertEquals(-1, SoundControl.currentTrack());

		synchronized (game) {
			game.switchScreen((byte) 0);
		}
		Game.press(-6);
		assertTrue(SoundControl.isSoundOn());
		Game.waitFor(2);
		Game.press(-5);
		Game.waitFor(3);
		assertEquals(0, SoundControl.currentTrack());
	}

	@Test
	public void theGiftStoreRecordIsWrittenOnTheFirstStartAndReadBackOnTheNext() throws Exception {
		GiftStore game = Game.boot();
		// 29 bytes: one level byte and seven int counts.
		assertEquals(29, SaveData.read("Gift Store", 1).length);
		GiftStore.giftLevel = 6;
		GiftStore.giftCounts[3] = 12;
		GiftStore.saveGiftStore();
		GiftStore.giftLevel = 0;
		GiftStore.giftCounts[3] = 0;

		// A new GiftStore reads the saved record back into the statics.
		new GiftStore(game.parent, (byte) 13, (short) 128, (short) 128);
		assertEquals(6, GiftStore.giftLevel);
		assertEquals(12, GiftStore.giftCounts[3]);
	}

	@Test
	public void theRightSoftKeyOnTheMainMenuExits() throws Exception {
		Game.mainMenu();
		Game.press(-7);
		// This test ends the shared game, so it must run last.
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GiftMIDlet);
	}
}
