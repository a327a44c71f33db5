/*
 * Runs the game loop on its own thread and passes each update, paint, key and show or hide event
 * to screens[current]. The loop's update and every event callback lock the canvas, so no two of
 * them reach a screen at once. The constructor leaves screens unset, so it must be filled before
 * start or the first event.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas and its loop: each update goes to the current screen, then it is repainted.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
	private static final Random random = new Random();

	public MIDlet parent;
	public Screen[] screens;
	public byte current = 0;

	private final Painter painter;
	private final Sprites loader = new Sprites();
	private Thread loop;

	public BaseCanvas(MIDlet parent, short displayW, short displayH) {
		this.parent = parent;
		painter = new Painter(displayW, displayH);
		SoundControl.display = Display.getDisplay(parent);
		setFullScreenMode(true);
	}

	public final void start() {
		// A second start while a thread runs does nothing.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	public final void stop() {
		// Clearing loop ends run at its next check, once the current pass and its sleep are over.
		// A later start then makes a new thread.
		loop = null;
	}

	public final void run() {
		while (loop == Thread.currentThread()) {
			long started = System.currentTimeMillis();
			synchronized (this) {
				screens[current].update();
			}
			repaint();
			serviceRepaints();
			// 40 ms an update: the 135 updates of the loading screen take about five seconds.
			long wait = 40 - (System.currentTimeMillis() - started);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	public final int getMenu() {
		return current;
	}

	public final Sprites getLoader() {
		return loader;
	}

	public final String getProperty(String name) {
		return parent.getAppProperty(name);
	}

	public final void exitApp() {
		stop();
		parent.notifyDestroyed();
	}

	/**
	 * A random int in [0, n).
	 */
	public static int nextInt(int n) {
		return random.nextInt(n);
	}

	protected synchronized void paint(Graphics g) {
		// The one Painter is reused, with this paint's Graphics swapped in.
		painter.g = g;
		screens[current].paint(painter);
	}

	protected synchronized void keyPressed(int key) {
		screens[current].keyPressed(key);
	}

	protected synchronized void keyReleased(int key) {
		screens[current].resetKey(key);
	}

	protected synchronized void showNotify() {
		screens[current].onShow();
	}

	protected synchronized void hideNotify() {
		screens[current].onLeave();
	}
}
