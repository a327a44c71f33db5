/**
 * One screen of the game: BaseCanvas hands it the updates, paints and keys while it is current.
 */
public interface Screen {
	void enter();

	void exit();

	void update();

	void paint(Painter g);

	void keyPressed(int key);

	void resetKey(int key);

	void onShow();

	void onLeave();
}
