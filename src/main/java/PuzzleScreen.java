/**
 * Screen 10, the game: a 3 x 3 sliding puzzle of a picture, eight pieces and one blank.
 * Dress Up Mode (state 3) solves the picture of the current stage (sprites 16..23), Free Mode
 * (state 4) that of one of the seven accessories (sprites 24..30). Resume Game (state 2) comes
 * back to the same object and its board.
 */
public final class PuzzleScreen implements Screen {
	/**
	 * Set when a Dress Up stage is complete; the gift store plays its sparkle and raises the level.
	 */
	public static boolean newGift = false;

	public GiftStore midlet;
	/**
	 * board[cell] is the piece standing in that cell (cells 0..8 row by row); 8 is the blank.
	 */
	public byte[] board = new byte[9];
	public int blank;
	public boolean freeMode;
	public int kind;

	public PuzzleScreen(GiftStore midlet) {
		this.midlet = midlet;
	}

	public final void enter() {
		if (midlet.getState() != GiftStore.stateResume)
			freeMode = midlet.getState() == GiftStore.stateFreeMode;
		else if (placed() < 8)
			return;

		kind = BaseCanvas.nextInt(7);
		for (int i = 0; i < 9; i++)
			board[i] = (byte) i;
		blank = 8;
		// Random legal moves from the solved order, so the board can always be solved.
		while (placed() == 8)
			for (int i = 0; i < 100; i++)
				move(BaseCanvas.nextInt(4));
	}

	public final void exit() {
	}

	/**
	 * The number of pieces standing in their right place.
	 */
	public final int placed() {
		int n = 0;
		for (int i = 0; i < 8; i++)
			if (board[i] == i)
				n++;
		return n;
	}

	/**
	 * Moves the piece beside the blank into it, in direction 0 up, 1 down, 2 left or 3 right.
	 */
	private void move(int direction) {
		int from;
		switch (direction) {
			case 0:
				from = blank + 3;
				if (from > 8)
					return;
				break;
			case 1:
				from = blank - 3;
				if (from < 0)
					return;
				break;
			case 2:
				from = blank + 1;
				if (blank % 3 == 2)
					return;
				break;
			default:
				from = blank - 1;
				if (blank % 3 == 0)
					return;
				break;
		}
		board[blank] = board[from];
		board[from] = 8;
		blank = from;
	}

	public final void keyPressed(int key) {
		switch (key) {
			case -1:
			case 50:
				move(0);
				break;
			case -2:
			case 56:
				move(1);
				break;
			case -3:
			case 52:
				move(2);
				break;
			case -4:
			case 54:
				move(3);
				break;
			case -6:
				midlet.setState(GiftStore.statePaused);
				midlet.switchScreen((byte) 3);
				return;
			case -7:
				midlet.setState(GiftStore.statePaused);
				midlet.switchScreen((byte) 6);
				return;
			default:
				return;
		}
		if (placed() == 8)
			complete();
	}

	private void complete() {
		if (freeMode) {
			GiftStore.giftCounts[kind]++;
			GiftStore.saveGiftStore();
		} else {
			newGift = true;
			Sprites.load(1);
		}
		midlet.setState(GiftStore.stateSolved);
		midlet.switchScreen((byte) 7);
	}

	private int stage() {
		return Math.min(GiftStore.giftLevel, 7);
	}

	public final void paint(Painter g) {
		g.resetClip();
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		g.drawSprite(10, 0, 0);

		int picture = freeMode ? 24 + kind : 16 + stage();
		int size = g.spriteWidth(picture) / 3;
		int left = 128 - 3 * size >> 1;
		int top = 128 - 3 * size - 2;
		for (int i = 0; i < 9; i++)
			if (board[i] != 8)
				g.drawRegion(picture, board[i] % 3 * size, board[i] / 3 * size, size, size,
					left + i % 3 * size, top + i / 3 * size);

		String count = placed() + "/8";
		midlet.numberFont.drawString(g, 126 - midlet.numberFont.stringWidth(count), 2, count);
		if (!freeMode)
			midlet.stageFont.drawString(g, 2, 2, "Stage " + (stage() + 1));
	}

	public final void update() {
	}

	public final void resetKey(int key) {
	}

	public final void onShow() {
	}

	public final void onLeave() {
	}
}
