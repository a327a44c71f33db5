import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The sprite images 0..128 ("/id.png") with their sizes, and the animations ("/an.png"). An
 * animation's image holds its frames side by side, each frame as wide as the image is high.
 */
public final class Sprites {
	public static short[] widths;
	public static short[] heights;
	public static Image[] images;

	private static Image[] animations;
	private static int[] frames;

	public static void init() {
		widths = new short[129];
		heights = new short[129];
		images = new Image[129];
		animations = new Image[12];
		frames = new int[12];
	}

	/**
	 * The loading screen's step: loads sprite image i.
	 */
	public final void loadStep(int i) {
		images[i] = loadImage("/" + i + ".png");
		if (images[i] != null) {
			widths[i] = (short) images[i].getWidth();
			heights[i] = (short) images[i].getHeight();
		}
	}

	/**
	 * Readies the loader on a menu's entry: the memory that the last screen let go is freed.
	 */
	public final void prepare() {
		System.gc();
	}

	private static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (IOException e) {
			return null;
		}
	}

	private static int frameCount(int n) {
		return animations[n].getWidth() / animations[n].getHeight();
	}

	/**
	 * Loads animation n and starts it at its first frame.
	 */
	public static void load(int n) {
		if (animations[n] == null)
			animations[n] = loadImage("/a" + n + ".png");
		frames[n] = 0;
	}

	/**
	 * Moves animation n on one frame; from the last back to the first only when loop.
	 */
	public static void animate(int n, boolean loop) {
		if (animations[n] == null)
			return;
		if (frames[n] < frameCount(n) - 1)
			frames[n]++;
		else if (loop)
			frames[n] = 0;
	}

	public static boolean isFinished(int n) {
		return animations[n] == null || frames[n] >= frameCount(n) - 1;
	}

	/**
	 * Draws the current frame of animation n with its bottom centre at x, y; flags is the
	 * frame's transform (0: as it is).
	 */
	public static void drawAnimation(Painter g, int n, int x, int y, int flags) {
		Image image = animations[n];
		if (image == null)
			return;
		int size = image.getHeight();
		g.g.drawRegion(image, frames[n] * size, 0, size, size, flags, x, y,
			Graphics.BOTTOM | Graphics.HCENTER);
	}
}
