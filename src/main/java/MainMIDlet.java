/*
 * A MIDlet that starts the game only once VservManager.startMainApp is true; until then startApp
 * shows a start ad through VservManager, at most once. constructorMainApp must run before
 * startMainApp, since it creates the display, the game thread, the seeded SaveStore and the
 * MainCanvas. The game thread checks gameMode every 5 ms, calling renderFrame or
 * drawScrollingBackground, until stopGameLoop or destroyApp clears running. It then drops the
 * display, canvas and thread, releases MainCanvas resources, and shows an end ad once per run.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet implements Runnable {

	// global static variables
	private static Display display = null;

	// local instance variables
	private MainCanvas 	canvas;
	private boolean         running;
	private Thread          gameThread;

	public static int vibrateDuration = 0;

	// selects the screen update run by the game loop (0 or 2)
	public static int gameMode = 0;
    public static int savedGameMode = 0;

	protected void startMainApp () {
		// The flag keeps the thread from being started twice, which Thread.start does not allow.
		if (!this.running) {
			this.running = true;
			display.setCurrent (this.canvas);
			this.gameThread.start ();
		}
	}

	protected void pauseMainApp () {}

	protected void destroyApp (boolean unconditional) {
		// Only the flag is cleared here; the game thread does the cleanup after its current
		// iteration.
		this.running = false;
	}

	public final void stopGameLoop () {
		this.running = false;
	}

	/** Runs the game loop until stopGameLoop is called, then releases the game and shows the
	 * end ad. */
	public void run () {
		while (this.running) {
			// Any gameMode other than 0 or 2 draws nothing here, and the loop just sleeps.
			if(MainMIDlet.gameMode == 0) this.canvas.renderFrame ();
			else if(MainMIDlet.gameMode == 2) this.canvas.drawScrollingBackground ();
			try {
				Thread.sleep (5);
			} catch (Exception e) {
				System.out.println ("Game Exception:  " + e);
			}
		}
	    
		// Resources are released before the end ad, so the game holds nothing while the ad shows.
		display = null;
	    MainCanvas.releaseResources();
		canvas = null;
		gameThread = null;
		
		vservMidlet = this;
		// isEndInstanceRunning makes the end ad run at most once, even if run is entered again.
		if (isEndInstanceRunning)
			return;
		isEndInstanceRunning = true;     
		// initializing hashtable
		configHashTable = new Hashtable();
		configHashTable.put("staticAdOnlyOnFailure","false");
		configHashTable.put("zoneId", "YOUR_ZONE_ID");
		configHashTable.put("viewMandatory", "true");
		configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
		configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90|240x320");
		configHashTable.put("staticAdPosition","0");
		configHashTable.put("staticAdTemplate", "staticAd_end.txt");
		configHashTable.put("showAds", "true");
		new VservManager(vservMidlet, configHashTable).showAtEnd();
		
	}
	public static void vibrate(){
		display.vibrate(vibrateDuration);
	}
	protected void pauseApp()
	{
		// Before the main app has started, a pause is not passed on to it.
		if (VservManager.startMainApp) {
			pauseMainApp();
		}
	}

	public void constructorMainApp() {
		this.canvas = null;
		this.running    = false;
		this.gameThread = null;
		display = Display.getDisplay (this);
		// The thread is only created here; startMainApp starts it.
		this.gameThread = new Thread (this);
		gameMode = 0;
		// The save store is loaded and seeded before MainCanvas is built, so the screen sees
		// saved values.
		GameState.saveStore = new SaveStore();
		GameState.saveStore.createStore();
		this.canvas = new MainCanvas(this);
		try {
			Thread.sleep (5);
		} catch (Exception e) {
			System.out.println ("Game Exception:  " + e);
		}
	}

	static boolean isStartInstanceRunning;
	static boolean isEndInstanceRunning;
	static Hashtable configHashTable;
	static MIDlet vservMidlet;
	protected void startApp() {

		if (VservManager.startMainApp) {
			startMainApp();
		}
		else {
			// Repeated startApp calls, before VservManager.startMainApp turns true, return here
			// without building another VservManager.
			if (isStartInstanceRunning)
				return;
			isStartInstanceRunning = true;     
			// initializing hashtable
			configHashTable = new Hashtable();
			configHashTable.put("staticAdOnlyOnFailure","false");
			configHashTable.put("staticAdTemplate","staticAd_start.txt");
			configHashTable.put("zoneId", "YOUR_ZONE_ID");
			configHashTable.put("viewMandatory", "true");
			configHashTable.put("staticAdPosition","0");
			configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
			configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90|240x320");
			configHashTable.put("showAds", "true");
			
			new VservManager(this, configHashTable).showAtStart();
		}
	}
}
