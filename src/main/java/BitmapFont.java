import java.util.Vector;

/**
 * A bitmap font: its glyphs stand side by side in one strip image (the sprite), in the order of
 * chars, each as wide as its entry in widths.
 */
public final class BitmapFont {
	private final int sprite;
	private final byte[] widths;
	private final int height;
	private final char[] chars;
	private final short[] offsets;

	public BitmapFont(int sprite, byte[] widths, int height, char[] chars) {
		this.sprite = sprite;
		this.widths = widths;
		this.height = height;
		this.chars = chars;
		offsets = new short[widths.length];
		for (int i = 1; i < widths.length; i++)
			offsets[i] = (short) (offsets[i - 1] + widths[i - 1]);
	}

	public int height() {
		return height;
	}

	private int glyph(char c) {
		for (int i = 0; i < chars.length; i++)
			if (chars[i] == c)
				return i;
		return -1;
	}

	public int charWidth(char c) {
		int i = glyph(c);
		return i < 0 ? 0 : widths[i];
	}

	public int stringWidth(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++)
			w += charWidth(s.charAt(i));
		return w;
	}

	public void drawString(Painter g, int x, int y, String s) {
		for (int i = 0; i < s.length(); i++) {
			int c = glyph(s.charAt(i));
			if (c >= 0) {
				g.drawRegion(sprite, offsets[c], 0, widths[c], height, x, y);
				x += widths[c];
			}
		}
	}

	/**
	 * align 1 centres the text on x; otherwise x is its left edge.
	 */
	public void drawString(Painter g, int x, int y, String s, int align) {
		if (align == 1)
			x -= stringWidth(s) / 2;
		drawString(g, x, y, s);
	}

	/**
	 * Breaks text into lines no wider than width, at spaces and at each '\n'.
	 */
	public String[] wrap(char[] text, int width) {
		Vector lines = new Vector();
		int start = 0;
		int space = -1;
		int w = 0;

		for (int i = 0; i <= text.length; i++) {
			if (i == text.length || text[i] == '\n') {
				lines.addElement(new String(text, start, i - start));
				start = i + 1;
				space = -1;
				w = 0;
				continue;
			}
			if (text[i] == ' ')
				space = i;
			w += charWidth(text[i]);
			if (w > width && i > start) {
				// Break at the last space of the line, or before this char when there is none.
				int end = space > start ? space : i;
				lines.addElement(new String(text, start, end - start));
				start = space > start ? space + 1 : i;
				space = -1;
				w = 0;
				for (int k = start; k <= i; k++)
					w += charWidth(text[k]);
			}
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
