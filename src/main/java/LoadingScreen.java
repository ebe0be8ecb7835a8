/*
 * Runs a background thread that draws a waiting animation into the back buffer and advances a
 * progress counter toward GameState.loadStep. The animation is six images circling on an ellipse
 * near the screen centre, plus a text line with cycling dots. The buffer is copied rotated onto
 * the screen each tick. start resets progress and loadStep, launches the thread and calls
 * setScale(0, 0, 0) on the character node. Progress only moves while loadStep is ahead of it. At
 * 100, run calls finish, which sets MainMIDlet.gameMode to 0 so the main loop resumes renderFrame.
 */
import javax.microedition.lcdui.game.Sprite;

public final class LoadingScreen implements Runnable {

	/**
	 * run reads owner.paused, its size and flushGraphics on every tick, so only the one-argument
	 * constructor gives a screen that can run.
	 */
	private MainCanvas owner = null;
	private int 		progress	= 0;
	private Thread 		thread      = null;
	public  boolean     running     = false;
	/**
	 * Cycles 0, 1, 2, 3 and gives the number of dots drawn after the text, so at most three dots
	 * show.
	 */
	private byte 		dotCount;
	/**
	 * Each angle grows 0.005 per tick and wraps at 360. The different start values spread the six
	 * images around the ellipse. Since the angle is multiplied by 180/π before cos and sin, each
	 * tick turns an image about 0.286 radians.
	 */
	private float angle1		= 5F;
	private float angle2		= 65F;
	private float angle3		= 135F;
	private float angle4		= 195F;
	private float angle5		= 285F;
	private float angle6		= 20F;

	public LoadingScreen (MainCanvas owner) {
		this.owner = owner;
	}

	public LoadingScreen () {}

	public final void start() {
		this.running        = true;
        this.progress       = 0;
        // Zeroing loadStep makes progress wait for new loading steps rather than finishing at once
        // on a repeated start.
        GameState.loadStep = 0;

		this.thread         = new Thread (this);
        this.thread.start ();

	    GameState.characterNode.getX ();
	    GameState.characterNode.setScale (0F, 0F, 0F);
	}

	/** Draws the loading animation every 100 ms until the progress reaches 100. */
	public final void run () {
		while (running) {
			// While paused nothing is drawn and progress holds, but the loop still sleeps 100 ms
			// and checks again.
			if (!owner.paused) {
				GameState.graphics.setColor (534);
				GameState.graphics.fillRect (0, 0, GameState.screenWidth, GameState.screenHeight);
				angle1 += 0.005F;
				if(angle1 >= 360) {
					angle1 = 0;
				}
				angle2 += 0.005F;
				if(angle2 >= 360) {
					angle2 = 0;
				}
				angle3 += 0.005F;
				if(angle3 >= 360) {
					angle3 = 0;
				}
				angle4 += 0.005F;
				if(angle4 >= 360) {
					angle4 = 0;
				}
				angle5 += 0.005F;
				if(angle5 >= 360) {
					angle5 = 0;
				}
				angle6 += 0.005F;
				if(angle6 >= 360) {
					angle6 = 0;
				}
				// Each image sits at the centre plus (65·cos, 45·sin), with the centre moved 20 px
				// up and left. For example, an angle of 0 puts it at centerX + 65, centerY.
				int centerX = (GameState.screenWidth >> 1) - 20, centerY = (GameState.screenHeight >> 1) - 20,
				x0 = centerX + (int)(65 * Math.cos (angle2 * 180 / Math.PI)),
				y0 = centerY + (int)(45 * Math.sin (angle2 * 180 / Math.PI));
				GameState.graphics.drawImage (GameState.helpImages[1], x0, y0, 0);
				x0 = centerX + (int)(65 * Math.cos (angle1 * 180 / Math.PI));
				y0 = centerY + (int)(45 * Math.sin (angle1 * 180 / Math.PI));
				GameState.graphics.drawImage (GameState.helpImages[0], x0, y0, 0);
				x0 = centerX + (int)(65 * Math.cos (angle3 * 180 / Math.PI));
				y0 = centerY + (int)(45 * Math.sin (angle3 * 180 / Math.PI));
				GameState.graphics.drawImage (GameState.helpImages[2], x0, y0, 0);
				x0 = centerX + (int)(65 * Math.cos (angle4 * 180 / Math.PI));
				y0 = centerY + (int)(45 * Math.sin (angle4 * 180 / Math.PI));
				GameState.graphics.drawImage (GameState.helpImages[3], x0, y0, 0);
				x0 = centerX + (int)(65 * Math.cos (angle5 * 180 / Math.PI));
				y0 = centerY + (int)(45 * Math.sin (angle5 * 180 / Math.PI));
				GameState.graphics.drawImage (GameState.helpImages[4], x0, y0, 0);
				x0 = centerX + (int)(65 * Math.cos (angle6 * 180 / Math.PI));
				y0 = centerY + (int)(45 * Math.sin (angle6 * 180 / Math.PI));
				GameState.graphics.drawImage (GameState.helpImages[5], x0, y0, 0);

				// Text 72 is centred 5 px left and 9 px above mid-screen. The dots start 2 px past
				// its right end and are spaced 3 px apart.
				GameState.font.drawText (72, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(72) >> 1) - 5, (GameState.screenHeight >> 1) - 9);
				for(byte x = 0; x < this.dotCount; x++) {
					GameState.font.drawChar ((byte)14, (GameState.screenWidth >> 1) - 5 +
							(GameState.font.lineWidth(72) >> 1) + 2 + (3 * x), (GameState.screenHeight >> 1) - 9);
				}
				// The region is taken with width and height swapped (owner height by owner width),
				// so after the 90° rotation it covers the canvas exactly.
				GameState.screenGraphics.drawRegion (MainCanvas.backBuffer, 0, 0, this.owner.getHeight (),
						this.owner.getWidth (), Sprite.TRANS_ROT90, 0, 0, 0);
				// Tracing 3: it becomes 4, and the next line resets it to 0, giving the sequence
				// 0, 1, 2, 3, 0.
				if(this.dotCount < 4) this.dotCount++;
				if(this.dotCount == 4) this.dotCount = 0;
				this.owner.flushGraphics ();

				// Progress climbs 4 per 100 ms tick and never passes loadStep by more than 3,
				// so reaching 100 takes at least 25 ticks.
				if (this.progress < GameState.loadStep) this.progress += 4;
				// Returning here skips the sleep, so the thread ends on the same tick that
				// progress reaches 100.
				if (this.progress >= 100) {
					this.running = false;
					this.finish ();
					return;
				}
			}
			try {
				Thread.sleep (100);
			} catch (Exception e) {}
		}
	}

	/** Marks loading as complete and switches the game loop back to mode 0. */
	public final void finish () {
		MainCanvas.touchState = 0;
 		this.running  = false;
 		this.progress = 100;
		// With gameMode 0, the MainMIDlet loop calls renderFrame again.
		MainMIDlet.gameMode = 0;
        GameState.lastTime = System.currentTimeMillis ();
	}

}
