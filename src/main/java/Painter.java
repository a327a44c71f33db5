import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The Graphics of one paint, drawing the sprite images by their ids. An image not loaded yet
 * draws nothing.
 */
public final class Painter {
	public Graphics g;
	private final int width;
	private final int height;

	public Painter(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void drawSprite(int id, int x, int y) {
		if (Sprites.images[id] != null)
			g.drawImage(Sprites.images[id], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the part w x h at sx, sy of sprite image id with its top-left at x, y.
	 */
	public void drawRegion(int id, int sx, int sy, int w, int h, int x, int y) {
		Image image = Sprites.images[id];
		if (image != null)
			g.drawRegion(image, sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public int spriteWidth(int id) {
		return Sprites.widths[id];
	}

	public int spriteHeight(int id) {
		return Sprites.heights[id];
	}

	public void setColor(int color) {
		g.setColor(color);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void resetClip() {
		g.setClip(0, 0, width, height);
	}
}
