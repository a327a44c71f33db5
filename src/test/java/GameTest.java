/*
 * Drives the puzzle screen (10) in the running emulated game. Each test starts at the main menu
 * with giftLevel 5 and newGift cleared, picks a mode, then sets the board by hand so that one key
 * solves it or tests a move. The solve tests check the state, the new-gift flag, the level and the
 * saved record. The others check that pausing and returning keeps the same board object, and that
 * a key toward an edge leaves the board as it is.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;

/** The game screen (10), entered from the main menu of a running game. */
public class GameTest {
	private GiftStore game;

	@Before
	public void atTheMainMenu() throws Exception {
		// These statics outlive a test, so they are reset before the shared game is reused.
		PuzzleScreen.newGift = false;
		GiftStore.giftLevel = 5;
		game = Game.mainMenu();
	}

	private PuzzleScreen play(String mode) throws Exception {
		Game.select(mode);
		Game.waitFor(10);
		return (PuzzleScreen) game.screens[10];
	}

	/** Sets the board one move from solved: piece 7 stands right of the blank. */
	private static void nearlySolve(PuzzleScreen puzzle) {
		puzzle.board = new byte[] {0, 1, 2, 3, 4, 5, 6, 8, 7};
		puzzle.blank = 7;
	}

	private static void tap(int key) {
		// No sleeps as in Game.press, since the puzzle acts on the key as it is pressed.
		Game.game.keyPressed(key);
		Game.game.keyReleased(key);
	}

	@Test
	public void dressUpStageCompletesIntoTheGiftStoreAndRaisesTheLevel() throws Exception {
		GiftStore.giftLevel = 2;
		PuzzleScreen puzzle = play("Dress Up Mode");
		assertFalse(puzzle.freeMode);
		nearlySolve(puzzle);
		// -3 slides piece 7 from cell 8 into the blank at cell 7, solving the board.
		tap(-3);
		Game.waitFor(7);
		assertEquals(GiftStore.stateSolved, game.getState());
		assertTrue(PuzzleScreen.newGift);
		// The level rises later, on the gift store's updates, so this waits up to 2 s for newGift
		// to clear.
		for (int i = 0; i < 100 && PuzzleScreen.newGift; i++)
			Thread.sleep(20);
		assertEquals(3, GiftStore.giftLevel);
		// The record's first byte holds the level.
		assertEquals(3, SaveData.read("Gift Store", 1)[0]);

		Game.press(-7);
		Game.waitFor(10);
		assertSame(puzzle, game.screens[10]);
		// The solved board is reshuffled on re-entry, because enter keeps a board only while fewer
		// than 8 pieces stand placed.
		assertTrue(puzzle.placed() < 8);
	}

	@Test
	public void freeModeCountsTheSolvedAccessoryAndSavesIt() throws Exception {
		GiftStore.giftCounts = new int[7];
		PuzzleScreen puzzle = play("Free Mode");
		assertTrue(puzzle.freeMode);
		int kind = puzzle.kind;
		nearlySolve(puzzle);
		tap(52);
		Game.waitFor(7);
		assertFalse(PuzzleScreen.newGift);
		assertEquals(1, GiftStore.giftCounts[kind]);
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(SaveData.read("Gift Store", 1)));
		// Skips the level byte and the ints of the lower kinds to reach this accessory's count.
		saved.skip(1 + 4 * kind);
		assertEquals(1, saved.readInt());
	}

	@Test
	public void pauseMenuResumesTheSameBoardAndLeadsToSettingsAndTheTitle() throws Exception {
		PuzzleScreen puzzle = play("Dress Up Mode");
		byte[] board = (byte[]) puzzle.board.clone();
		tap(-7);
		Game.waitFor(6);
		Game.select("Resume Game");
		Game.waitFor(10);
		assertSame(puzzle, game.screens[10]);
		assertArrayEquals(board, puzzle.board);

		tap(-7);
		Game.waitFor(6);
		Game.select("Settings");
		Game.waitFor(5);
		Game.press(-7);
		Game.waitFor(6);
		Game.select("Back to Title");
		Game.waitFor(3);
		Game.select("Resume Game");
		Game.waitFor(10);
		assertSame(puzzle, game.screens[10]);
		assertArrayEquals(board, puzzle.board);
	}

	@Test
	public void theLeftSoftKeyOpensTheMainMenuWithResumeGame() throws Exception {
		play("Dress Up Mode");
		tap(-6);
		Game.waitFor(3);
		assertEquals("Resume Game", Game.menu().items[0]);
	}

	@Test
	public void theShuffledBoardIsSolvableAndAKeyTowardAnEdgeLeavesIt() throws Exception {
		PuzzleScreen puzzle = play("Dress Up Mode");
		int inversions = 0;
		for (int i = 0; i < 9; i++)
			for (int j = i + 1; j < 9; j++)
				if (puzzle.board[i] != 8 && puzzle.board[j] != 8 && puzzle.board[i] > puzzle.board[j])
					inversions++;
		// On a 3 x 3 board an even count of inversions among the eight pieces means solvable, and
		// legal moves from the solved order keep it even.
		assertEquals(0, inversions % 2);
		assertTrue(puzzle.placed() < 8);

		// The blank sits bottom right. Up (-1) looks for a piece in cell 11 and 52 for one right
		// of the blank, so neither moves anything. Down (-2) brings piece 5 down from cell 5.
		puzzle.board = new byte[] {1, 0, 2, 3, 4, 5, 6, 7, 8};
		puzzle.blank = 8;
		tap(-1);
		tap(52);
		assertArrayEquals(new byte[] {1, 0, 2, 3, 4, 5, 6, 7, 8}, puzzle.board);
		tap(-2);
		assertArrayEquals(new byte[] {1, 0, 2, 3, 4, 8, 6, 7, 5}, puzzle.board);
		assertEquals(10, game.getMenu());
	}
}
