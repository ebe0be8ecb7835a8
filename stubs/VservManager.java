// Stand-in for the third-party ad manager: the ad service is not rebuilt. No ad is shown; the
// start call starts the game at once and the end call ends the MIDlet.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

	public static boolean startMainApp = false;

	private MIDlet midlet;

	public VservManager(MIDlet m, Hashtable cfg) {
		midlet = m;
	}

	public void showAtStart() {
		startMainApp = true;
		((MainMIDlet) midlet).constructorMainApp();
		((MainMIDlet) midlet).startMainApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
