/*
 * Checks BitmapFont.wrap at the width of "aaa bbb". It must break at spaces and at each newline,
 * keep the empty line between two newlines, and split a word too wide for one line.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class BitmapFontTest {
	private final BitmapFont font = new BitmapFont(6, GiftStore.alphabetWidths, 8, GiftStore.alphabetChars);

	@Test
	public void wrapBreaksAtSpacesAndNewlinesAndCutsAWordWiderThanTheLine() {
		int width = font.stringWidth("aaa bbb");
		assertArrayEquals(new String[] {"aaa bbb", "ccc", "", "d"}, font.wrap("aaa bbb ccc\n\nd".toCharArray(), width));
		assertArrayEquals(new String[] {"aaa bbb", "aaabbb", "ccc"}, font.wrap("aaa bbb aaabbbccc".toCharArray(), width));
	}
}
