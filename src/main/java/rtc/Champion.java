/*
 * Runs the application lifecycle: the constructor gets the Display and builds one FightCanvas,
 * stored in a static field, passing this MIDlet to it. startApp shows that canvas each time the
 * app starts or resumes.
 */
package rtc;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Champion extends MIDlet implements CommandListener {
	public Display display;
	public static FightCanvas screen;
	static String label = "";
	int state = 0;

	public Champion() {
		display = Display.getDisplay(this);
		screen = new FightCanvas(this);
	}

	public final void commandAction(Command c, Displayable d) {
	}

	protected final void destroyApp(boolean unconditional) {
		System.gc(); // Run garbage collector 
		display.setCurrent(null);
	}

	/**
	 * Calls destroyApp first so the display is cleared before notifyDestroyed tells the platform
	 * the MIDlet has ended.
	 */
	public final void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	protected final void pauseApp() {
	}

	protected final void startApp() {
		display.setCurrent(screen);
	}
}
