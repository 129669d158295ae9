import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Buttonapp extends MIDlet {

	private Canvas canvas;

	public void startApp() {
		if (canvas == null) {
			// Both canvases start their paint thread in the constructor, so the screen is
			// measured with a throwaway full-screen canvas before either is created.
			Canvas probe = new Canvas() {
				protected void paint(Graphics g) {
				}
			};
			probe.setFullScreenMode(true);
			if (probe.getHeight() >= 640) {
				canvas = new PokeDogCanvas(this);
			} else {
				canvas = new PokeADogCanvas(this);
			}
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		PokeADogCanvas.stopped = 1;
		PokeDogCanvas.stopped = 1;
		notifyDestroyed();
	}
}
