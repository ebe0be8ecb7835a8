import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Test helper: runs MainMIDlet in MicroEmulator, without a window, on a 240x320 touch device. */
final class Phone {
	/**
	 * Each wait gives up after 15 s.
	 */
	static final long WAIT = 15000;

	/** Starts the MIDlet as the phone does: MicroEmulator calls startApp, the ad stand-in starts the game. */
	static void start() throws Exception {
		Headless headless = new Headless();
		// emulator is private in Headless, so it is reached by reflection.
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		Common emulator = (Common) field.get(headless);
		// The system class loader makes the MIDlet use the same classes whose statics the tests
		// read; record stores are kept in memory.
		emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--usesystemclassloader", "--rms", "memory",
				"--resizableDevice", "240", "320", "MainMIDlet"})),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		emulator.initMIDlet(true);
		waitFor("the game canvas", new Check() { public boolean ok() { return canvas() != null; } });
	}

	static MainCanvas canvas() {
		return MainCanvas.midlet == null ? null : (MainCanvas) Display.getDisplay(MainCanvas.midlet).getCurrent();
	}

	/** Presses at a point of the turned buffer, where the screens draw. */
	static void press(int x, int y) {
		// The buffer is turned: buffer (x, y) is screen (screenHeight - y, x); with height 240,
		// (310, 230) is screen (10, 310).
		canvas().pointerPressed(GameState.screenHeight - y, x);
	}

	static void release(int x, int y) {
		canvas().pointerReleased(GameState.screenHeight - y, x);
	}

	static void drag(int x, int y) {
		canvas().pointerDragged(GameState.screenHeight - y, x);
	}

	/** A tap: press and release at one point of the buffer, then a few frames. */
	static void tap(int x, int y) throws Exception {
		press(x, y);
		frames(2);
		release(x, y);
		frames(3);
	}

	static void frames(int n) throws Exception {
		// Frames are only timed at 40 ms each; nothing waits for the game to draw.
		Thread.sleep(40L * n);
	}

	interface Check {
		boolean ok();
	}

	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Polled every 20 ms; the check runs on the test thread while the game thread keeps
			// running.
			Thread.sleep(20);
		}
	}
}
