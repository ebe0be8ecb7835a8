/*
 * Runs the game's 3D main menu. The constructor loads models and images, lays out five textured
 * menu balls, the bonus models and the camera, and starts or stops music. Each frame handleInput
 * reads the touch data kept in MainCanvas and GameState and moves GameState.menuState between the
 * top-level items 0 to 4 and the submenu states 5 to 13; it also animates the scene and projects
 * the menu balls into hitBoxes. render then draws the 2D text, sliders, arrows and soft keys for
 * the current state, and update clears with the scrolling background and draws the 3D nodes. The
 * hit boxes are refreshed after the top-level tap test, so a tap is matched against the boxes from
 * the previous call. The screen is left through release, either from handleInput when startGame is
 * set, which switches to screen 2, or from render when exitRequested is set, which stops the game
 * loop.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.media.Player;

/**
 * Several fields are static (the three slider levels, started, hitBoxes, menuX and menuY), so
 * their values outlive a single MenuScreen instance, and the public ones can be read from other
 * classes.
 */
public final class MenuScreen
    extends Screen {
	/**
	 * Horizontal crop offset into the background picture. handleInput passes it to setCrop and
	 * adds one on each call. The background tiles on both axes, so the growing offset keeps
	 * wrapping around the picture and the backdrop scrolls by one pixel per frame.
	 */
	private int frameCount = 0;
	/**
	 * Banner drawn behind headings in the exit prompt, the slot list and the second help view;
	 * release sets it to null.
	 */
	private Image stripImage;
	/**
	 * Right-hand soft-key picture for the exit prompt and the overwrite prompt; handleInput reacts
	 * to finished taps in the bottom-right 24 by 24 pixel corner where it sits.
	 */
	private Image yesImage;
	/**
	 * Left-hand key picture used only by the overwrite prompt in state 13; every other submenu
	 * draws softKeyImage in that corner.
	 */
	private Image noImage;
	/**
	 * Left soft-key picture drawn at the bottom-left in each submenu state; while touchState is 33
	 * a second copy follows the drag.
	 */
	private Image softKeyImage;
	/**
	 * Overlay drawn over a soft-key corner while that key's picture is being dragged; release does
	 * not clear this field.
	 */
	private Image alphaImage;
	/**
	 * Copies of the screen size taken when the instance is built. render refreshes them at its
	 * start, while handleInput and the unit helpers use whatever was last copied.
	 */
	private int screenWidth    = GameState.screenWidth;
	private int screenHeight   = GameState.screenHeight;
	/**
	 * Slider values for sound, vibration and effects. handleInput keeps each between 0 and 100,
	 * and render uses them directly as the filled width in pixels of the slider bars. Because they
	 * are static, they keep their values when a new MenuScreen is built.
	 */
	public static int soundLevel;
	public static int vibrationLevel;
	public static int effectsLevel;

	/**
	 * 3D background picture built from the menu backdrop and installed on GameState.background.
	 * release drops only this reference, not the one inside GameState.background.
	 */
	private Image2D background;

	/**
	 * Points each of the five menu balls at the picture for the current language. The folder is
	 * chosen by GameState.language, and the files are named 0.png to 4.png, one per ball index.
	 * ballNodes must already hold all five nodes, which is why the constructor calls this only
	 * after creating them. A language outside 0 to 5 changes nothing. Any exception is printed and
	 * swallowed, so a missing file leaves the balls before it updated and the rest with their old
	 * textures.
	 */
	private void loadLanguage() {
		try {

			switch (GameState.language) {
				case 0:
					for (int i = 0; i < 5; i++) {
						AssetLoader.setTexture(ballNodes[i].node, "/English/" + i + ".png");
					}
					break;
				case 1:
					for (int i = 0; i < 5; i++) {
						AssetLoader.setTexture(ballNodes[i].node, "/Espanol/" + i + ".png");
					}
					if (MainCanvas.touchState == 111) {
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 2) + (screenWidth >> 4) - 8 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 3, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 2) + (screenWidth >> 4) - 7 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 2, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(77, (screenWidth >> 2) + (screenWidth >> 4) - 5 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 222) {
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 2) + (screenWidth >> 4) - 8 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 3, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 2) + (screenWidth >> 4) - 7 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 2, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(78, (screenWidth >> 2) + (screenWidth >> 4) - 5 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 333) {
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 2) + (screenWidth >> 4) - 8 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 3, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 2) + (screenWidth >> 4) - 7 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 2, 21, 10, 10);
						GameState.font.drawText(79, (screenWidth >> 2) + (screenWidth >> 4) - 5 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 444) {
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 2) + (screenWidth >> 4) - 8 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 3, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 2) + (screenWidth >> 4) - 7 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 2, 21, 10, 10);
						// write the Particular menu item that is currently selected
						GameState.font.drawText(80, (screenWidth >> 2) + (screenWidth >> 4) - 5 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 555) {
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 2) + (screenWidth >> 4) - 8 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 3, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 2) + (screenWidth >> 4) - 7 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 2, 21, 10, 10);
						// write the Particular menu item that is currently selected
						GameState.font.drawText(81, (screenWidth >> 2) + (screenWidth >> 4) - 5 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
					}

					break;
				case 2:
					for (int i = 0; i < 5; i++) {
						AssetLoader.setTexture(ballNodes[i].node, "/Francias/" + i + ".png");
					}
					break;
				case 3:
					for (int i = 0; i < 5; i++) {
						AssetLoader.setTexture(ballNodes[i].node, "/Deutsch/" + i + ".png");
					}
					break;
				case 4:
					for (int i = 0; i < 5; i++) {
						AssetLoader.setTexture(ballNodes[i].node, "/Italiano/" + i + ".png");
					}
					break;
				case 5:
					for (int i = 0; i < 5; i++) {
						AssetLoader.setTexture(ballNodes[i].node, "/Nederlands/" + i + ".png");
					}
					break;

			}
		}
		catch (Exception e) {
			System.out.println("Exception e" + e);
		}
	}

	/**
	 * render calls this first on every frame. When touchState is one of the five drag values 111,
	 * 222, 333, 444 or 555, it sets GameState.menuState to 0 through 4 and pulls the matching ball
	 * forward with arrangeBalls. It then draws a label box that follows the finger by touchX minus
	 * pointerX and touchY minus pointerY. Any other touchState draws nothing and leaves the state
	 * alone.
	 */
	private void drawDraggedMenuItem() {
		try {
			// The six language cases run identical bodies, so the language value only decides
			// whether any branch runs at all; a value outside 0 to 5 skips every branch.
			switch (GameState.language) {
				case 0:
					// Worked example for item 0 on a 240 by 320 screen with no drag offset: the
					// outline starts at x 120 + 70 = 190 and y 160 + 40 - 40 + 10 - 85 = 85, and
					// the text at y 90. The other items use their own vertical offsets (-55, -35,
					// +16 and +30), and glyph indices 77 to 81 are drawn for items 0 to 4.
					if (MainCanvas.touchState == 111) {
						GameState.menuState = 0;
						arrangeBalls(0);
						// The white outline is drawn first and the fill one pixel inside it, one
						// pixel narrower and shorter. A one-pixel white rim therefore stays around
						// the coloured box, and the text is drawn on top.
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 85 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 84 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(77, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 80 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 222) {
						GameState.menuState = 1;
						arrangeBalls(1);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(78, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 333) {
						GameState.menuState = 2;
						arrangeBalls(2);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 35 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 34 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(79, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 30 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 444) {
						GameState.menuState = 3;
						arrangeBalls(3);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 16 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 17 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(80, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 21 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 555) {
						GameState.menuState = 4;
						arrangeBalls(4);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 30 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 31 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(81, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 35 + (MainCanvas.touchY - GameState.pointerY));
					}

					break;
				case 1:
					if (MainCanvas.touchState == 111) {
						GameState.menuState = 0;
						arrangeBalls(0);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 85 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 84 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(77, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 80 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 222) {
						GameState.menuState = 1;
						arrangeBalls(1);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(78, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 333) {
						GameState.menuState = 2;
						arrangeBalls(2);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 35 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 34 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(79, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 30 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 444) {
						GameState.menuState = 3;
						arrangeBalls(3);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 16 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 17 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(80, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 21 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 555) {
						GameState.menuState = 4;
						arrangeBalls(4);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 30 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 31 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(81, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 35 + (MainCanvas.touchY - GameState.pointerY));
					}

					break;
				case 2:
					if (MainCanvas.touchState == 111) {
						GameState.menuState = 0;
						arrangeBalls(0);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 85 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 84 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(77, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 80 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 222) {
						GameState.menuState = 1;
						arrangeBalls(1);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(78, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 333) {
						GameState.menuState = 2;
						arrangeBalls(2);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 35 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 34 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(79, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 30 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 444) {
						GameState.menuState = 3;
						arrangeBalls(3);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 16 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 17 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(80, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 21 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 555) {
						GameState.menuState = 4;
						arrangeBalls(4);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 30 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 31 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(81, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 35 + (MainCanvas.touchY - GameState.pointerY));
					}

					break;
				case 3:
					if (MainCanvas.touchState == 111) {
						GameState.menuState = 0;
						arrangeBalls(0);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 85 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 84 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(77, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 80 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 222) {
						GameState.menuState = 1;
						arrangeBalls(1);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(78, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 333) {
						GameState.menuState = 2;
						arrangeBalls(2);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 35 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 34 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(79, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 30 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 444) {
						GameState.menuState = 3;
						arrangeBalls(3);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 16 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 17 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(80, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 21 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 555) {
						GameState.menuState = 4;
						arrangeBalls(4);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 30 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 31 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(81, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 35 + (MainCanvas.touchY - GameState.pointerY));
					}

					break;
				case 4:
					if (MainCanvas.touchState == 111) {
						GameState.menuState = 0;
						arrangeBalls(0);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 85 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 84 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(77, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 80 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 222) {
						GameState.menuState = 1;
						arrangeBalls(1);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(78, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 333) {
						GameState.menuState = 2;
						arrangeBalls(2);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 35 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 34 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(79, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 30 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 444) {
						GameState.menuState = 3;
						arrangeBalls(3);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 16 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 17 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(80, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 21 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 555) {
						GameState.menuState = 4;
						arrangeBalls(4);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 30 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 31 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(81, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 35 + (MainCanvas.touchY - GameState.pointerY));
					}

					break;
				case 5:
					if (MainCanvas.touchState == 111) {
						GameState.menuState = 0;
						arrangeBalls(0);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 85 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 84 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(77) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(77, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 80 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 222) {
						GameState.menuState = 1;
						arrangeBalls(1);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(78) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(78, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 333) {
						GameState.menuState = 2;
						arrangeBalls(2);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 35 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 34 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(79) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(79, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 30 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 444) {
						GameState.menuState = 3;
						arrangeBalls(3);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 16 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 17 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(80) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(80, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 21 + (MainCanvas.touchY - GameState.pointerY));
					} else if (MainCanvas.touchState == 555) {
						GameState.menuState = 4;
						arrangeBalls(4);
						GameState.graphics.setColor(255, 255, 255);
						GameState.graphics.drawRoundRect((screenWidth >> 1) + 70 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 30 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 4, 22, 10, 10);
						GameState.graphics.setColor(25303);
						GameState.graphics.fillRoundRect((screenWidth >> 1) + 71 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 31 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(81) + 3, 21, 10, 10);

						// write the Particular menu item that is currently selected
						GameState.font.drawText(81, (screenWidth >> 1) + 73 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 35 + (MainCanvas.touchY - GameState.pointerY));
					}

					break;
			}
		}
		catch (Exception e) {
			System.out.println("Exception e" + e);
		}
	}
	/**
	 * Builds the whole menu scene in a fixed order. The four help models are loaded before the try
	 * block, so a failure there escapes the constructor. Everything after is inside the try, where
	 * an exception is printed and the rest of the setup is skipped, leaving later fields null.
	 * Some steps depend on earlier ones: ballNodes must exist before loadLanguage, leftBall and
	 * rightBall before arrangeBalls, and the nodes from initBonuses before they are repositioned.
	 */
	public MenuScreen() {
		super();
		enemy = new SceneNode(AssetLoader.load("/Enemy.m3g"));
		crusher = new SceneNode(AssetLoader.load("/Crusher.m3g"));
		orbit = new SceneNode(AssetLoader.load("/Orbit.m3g"));
		hardBall = new SceneNode(AssetLoader.load("/hardBall.m3g"));
		// Left edge of the slider column in the options state; on a 240-pixel-wide screen this is
		// 120 + 30 = 150.
		menuX = (screenWidth >> 1) + (screenWidth >> 3);

		try {
			Image.createImage("/ball.png");
			yesImage = Image.createImage("/HUD/yes.png");
			noImage = Image.createImage("/HUD/no.png");
			softKeyImage = Image.createImage("/HUD/LeftSoft.png");
			alphaImage = Image.createImage("/alpha.png");

			// Decoded once and wrapped into the Image2D below; no reference to this Image is kept
			// afterwards.
			Image backgroundImage = Image.createImage("/Menu/BackGround.png");
			// The background Image2D uses format 99, and the crop is moved each frame by handleInput.
			this.background = new Image2D(Image2D.RGB, backgroundImage);

			stripImage = Image.createImage("/Menu/7s_Strip.png");
			Image.createImage("/English/1.png");
			menuX = (screenWidth >> 1) + (screenWidth >> 3);

			// The plane model is loaded once and kept in GameState. Each menu ball below is built
			// from its own duplicate() of that mesh rather than from the shared object.
			if (GameState.planeModel == null) {
				GameState.planeModel = AssetLoader.load("/Plane.m3g");
			}

			title = new SceneNode(AssetLoader.load("/Title.m3g"));

			// Five menu balls stacked downward in 2.5-unit steps at depth -15. For indices 0 to 4,
			// y is 3, 0.5, -2, -4.5 and -7, the same formula arrangeBalls uses. Each is also
			// turned 180 degrees about X.
			int i = 0;
			while (i < 5) {
				ballNodes[i] = new SceneNode((Mesh) GameState.planeModel.duplicate());
				ballNodes[i].translate(0.0F, 3.0F - i * 2.5F, -15.0F);
				ballNodes[i].rotate(180.0F, 1.0F, 0.0F, 0.0F);
				++i;
			}

			// Needs the five nodes just created, since it sets a texture on each of them.
			loadLanguage();

			// Colour clearing stays on and the picture is tiled on both axes. The tiling lets the
			// ever-growing crop offset set in handleInput wrap around instead of running off the
			// picture.
			GameState.background.setColorClearEnable(true);

			GameState.background.setImage(this.background);
			GameState.background.setImageMode(Background.REPEAT, Background.REPEAT);

			// One loaded Mesh object is handed to four SceneNodes: leftBall, rightBall, spareBall
			// and ball.
			Mesh m = (Mesh)AssetLoader.load("/softBall.m3g");
			leftBall = new SceneNode(m);
			// The two side balls start 5 units either side of menu ball 0, at its height and
			// depth, scaled to 0.6 and turned 90 degrees about Z. arrangeBalls and the submenu
			// code later move them beside whichever ball is selected.
			leftBall.translate(-5.0F, this.ballNodes[0].getY(), this.ballNodes[0].getZ());
			leftBall.scale(0.6F, 0.6F, 0.6F);
			leftBall.rotate(90.0F, 0.0F, 0.0F, 1.0F);

			rightBall = new SceneNode(m);
			rightBall.translate(5.0F, this.ballNodes[0].getY(), this.ballNodes[0].getZ());
			rightBall.scale(0.6F, 0.6F, 0.6F);
			rightBall.rotate(90.0F, 0.0F, 0.0F, 1.0F);

			// plane refers to the shared GameState.characterNode, so the reset and moves below also
			// change that node for other screens.
			this.plane = GameState.characterNode;
			// After reset, the node is placed at (0, -3, -10) and turned 180 degrees about -Y;
			// update animates it only on page 1 of the illustrated help view.
			this.plane.reset();
			this.plane.setPosition(0.0F, -3.0F, -10.0F);
			this.plane.rotate(180.0F, 0.0F, -1.0F, 0.0F);

			// spareBall keeps full size for the third help page. ball is halved and serves as the
			// marker beside the current row in states 5, 6 and 8.
			this.spareBall = new SceneNode(m);
			this.ball = new SceneNode(m);
			this.ball.scale(0.5F, 0.5F, 0.5F);

			// The enemy is half size. While the top-level menu is shown, handleInput overwrites
			// its x and z on each frame to move it on an orbit.
			this.enemy.scale(0.5F, 0.5F, 0.5F);
			this.enemy.setPosition(0.0F, -4.0F, -16.0F);

			// These four models form a column for the third help page, all at the same x. On a 240
			// by 320 screen, unitsToScreen(25) is 12 * 240 / 320 = 9.0 and toPixelsY(4.5) is 4.5 *
			// 240 / 320 / 0.75 = 4.5, giving x -4.5. Their y values are 2.5, -1, -5 and 6.5 at
			// depth -25.
			this.hardBall.setPosition(-(this.unitsToScreen(25) - this.toPixelsY(4.5F)), 2.5F, -25.0F);
			this.orbit.setPosition(-(this.unitsToScreen(25) - this.toPixelsY(4.5F)), -1.0F, -25.0F);
			this.crusher.setPosition(-(this.unitsToScreen(25) - this.toPixelsY(4.5F)), -5.0F, -25.0F);
			this.spareBall.setPosition(-(this.unitsToScreen(25) - this.toPixelsY(4.5F)), 6.5F, -25.0F);

			// initBonuses must run first, because the lines below read and move the nodes it
			// creates. Bonuses 1, 3 and 4 keep their x and drop one unit in y, while bonus 2 is
			// pushed back and doubled in size.
			GameState.initBonuses();

			GameState.bonuses[5].setPosition(5.0F, 0.0F, -10.0F);
			GameState.bonuses[2].setPosition(0.0F, -4.0F, -30.0F);
			GameState.bonuses[2].scale(2.0F, 2.0F, 2.0F);
			GameState.bonuses[1].setPosition(GameState.bonuses[1].getX(), GameState.bonuses[1].getY() - 1.0F, -10.0F);
			GameState.bonuses[3].setPosition(GameState.bonuses[3].getX(), GameState.bonuses[3].getY() - 1.0F, -10.0F);
			GameState.bonuses[4].setPosition(GameState.bonuses[4].getX(), GameState.bonuses[4].getY() - 1.0F, -10.0F);

			// The panel is created only when name entry is open, and handleInput and render call
			// into it only in that case.
			if (GameState.nameEntryOpen && this.nameEntryPanel == null) {
				this.nameEntryPanel = new NameEntryPanel();
			}

			// On the first menu of a run, both volumes start at 100. Music then starts or stops to
			// match soundOn, and firstRun is cleared so later menus keep the volumes the sliders
			// set.
			if (GameState.soundOn) {
				if (Sound.firstRun) {
					Sound.soundVolume = 100;
					Sound.effectsVolume = 100;
				}
				GameState.sound.startMusic();
			}
			if (!GameState.soundOn) {
				GameState.sound.stopMusic();
			}
			Sound.firstRun = false;
			// Distance of the row marker left of centre. On a 240 by 320 screen, toPixelsX(6.19) -
			// toPixelsY(1.1) is 6.19 - 1.1 = 5.09, so the marker sits at x -5.09.
			this.offsetX = this.toPixelsX(6.19F) - this.toPixelsY(1.1F);

			// Marks item 0 as selected; this reads leftBall and rightBall, so it has to follow
			// their creation.
			this.arrangeBalls(0);

			// Perspective with a 52.5-degree field of view and near and far planes of 0.1 and
			// 1200; the camera is reset to the origin before it is applied.
			GameState.world.setPerspective(52.5F, 0.1f, 1200.0F);
			GameState.world.reset();
			GameState.world.setPosition(0.0F, 0.0F, 0.0F);
			GameState.world.applyCamera();

			// Each newly built menu opens at top-level item 0 with the sub-state cleared.
			GameState.menuState = 0;
			GameState.subState = 0;

			// The static started flag is set here only when no name entry is pending. Otherwise
			// the high-score ball and its side balls are moved to y 5 at depth -13.7, the place
			// the high-score view shows them.
			if (!GameState.nameEntryOpen) {
				started = true;
			} else {
				this.ballNodes[2].setPosition(this.ballNodes[2].getX(), 5.0F, -13.7F);
				this.leftBall.setPosition(this.ballNodes[2].getX() - 5.0F, 5.0F, -13.7F);
				this.rightBall.setPosition(this.ballNodes[2].getX() + 5.0F, 5.0F, -13.7F);
			}

			// handleInput keeps the title animation between 10868 and 12108, so this starting time
			// lasts only until the first step. With frameTime 50 it becomes 10808 + 25 = 10833,
			// which is below the range, so it is set to 10868.
			title.animTime = 10808;

			title.node.animate(title.animTime);
			title.setPosition(0.0F, 8.8F, -32.5F);
			title.translate(0.0F, 0.0F, 0.1F);
			title.rotate(180.0F, 0.0F, 1.0F, 0.0F);
			GameState.lastTime = System.currentTimeMillis();
		}
		catch (Exception e) {
			System.out.println("Exception e" + e);
		}
	}

	/**
	 * One menu step per frame, and the order of its parts matters. It runs, in turn, music upkeep,
	 * the title and bonus spin, and the top-level tap test against the hitBoxes left by the
	 * previous call. Then come submenu handling keyed on GameState.menuState, the start-game exit
	 * and the soft keys. Last, while started, it moves the orbits and builds a fresh set of hit
	 * boxes. Many branches set pointerX and pointerY to -1 after acting, so a tap used by one
	 * branch cannot match a later test in the same call or on later frames.
	 */
	public final void handleInput() {
		if (this.active) {
			// In sound mode 2, a player found in the PREFETCHED state is flagged for a restart. A
			// Player is in that state after prefetching and again after it stops.
			if (Sound.soundMode == 2 && GameState.sound.player.getState() == Player.PREFETCHED) {
				Sound.restartMusic = true;

			}
			// Stop, then start again. Any exception is ignored, and the flag is cleared either
			// way, so each request is tried once.
			if (Sound.restartMusic) {
				try {
					GameState.sound.player.stop();
					GameState.sound.startMusic();
				}
				catch (Exception e) {
				}
				Sound.restartMusic = false;
			}

			if (GameState.nameEntryOpen) {
				this.nameEntryPanel.update();
			}
			if (MenuScreen.started) {
				// Halving frameTime plays the title animation at half speed.
				title.animTime += GameState.frameTime / 2;
				// Example: with frameTime 40 each call adds 20, so the 1240-unit loop repeats
				// about every 62 frames.
				if (title.animTime > 12108 || title.animTime < 10868) {
					title.animTime = 10868;
				}
				title.node.animate(title.animTime);
				// Bonus 0 is not spun here. The turn is deltaTime * 300 degrees, so the rate
				// follows elapsed time rather than frame count.
				for (int i = 1; i < 6; ++i) {
					GameState.bonuses[i].rotate(GameState.deltaTime * 300.0F, 0.0F, 1.0F, 0.0F);
				}
				this.enemy.rotate(GameState.deltaTime * 300.0F, 0.0F, 1.0F, 0.0F);
			}
			// Top-level selection needs a finished tap (touchState 2, not a drag) while started.
			// The five boxes are tested in order with strict comparisons, so a tap exactly on a
			// box edge selects nothing. A hit sets submenu state 5 to 9 and clears the pointer to
			// -1, so the submenu code further down does not read the same tap as a row choice. It
			// plays sound 0 when effects are on in sound mode 1 or 2, and clears started, which
			// stops the orbits and the hit-box refresh.
			if (MainCanvas.touchState == 2 && !MainCanvas.dragging && MenuScreen.started) {
				if (GameState.pointerX > hitBoxes[0] && GameState.pointerX < hitBoxes[2] && GameState.pointerY > hitBoxes[1] && GameState.pointerY < hitBoxes[3]) {
					// Slot list: the marker is placed here, but the state 5 block below moves it
					// again to the row of levelIndex in the same call.
					this.ball.setPosition(- offsetX, 1.8F, -15.0F);
					GameState.menuState = 5;
					GameState.pointerX = -1;
					GameState.pointerY = -1;
					if (started) {
						if (GameState.effectsOn) {
							if (Sound.soundMode == 1 || Sound.soundMode == 2) {
								GameState.sound.stop();
								GameState.sound.play(0);
							}
						}
					}
					MenuScreen.started = false;
				} else if (GameState.pointerX > hitBoxes[4] && GameState.pointerX < hitBoxes[6] && GameState.pointerY > hitBoxes[5] && GameState.pointerY < hitBoxes[7]) {
					// Options: ball 1 rises to y 6 with the side balls beside it, and the marker
					// starts at the first slider row.
					this.ballNodes[1].setPosition(this.ballNodes[1].getX(), 6.0F, this.ballNodes[1].getZ());
					this.leftBall.setPosition(this.ballNodes[1].getX() - 5.0F, 6.0F, this.ballNodes[1].getZ());
					this.rightBall.setPosition(this.ballNodes[1].getX() + 5.0F, 6.0F, this.ballNodes[1].getZ());
					this.ball.setPosition(- offsetX, 2.2F, -15.0F);
					GameState.menuState = 6;
					GameState.pointerX = -1;
					GameState.pointerY = -1;
					if (started) {
						if (GameState.effectsOn) {
							if (Sound.soundMode == 1 || Sound.soundMode == 2) {
								GameState.sound.stop();
								GameState.sound.play(0);
							}
						}
					}
					MenuScreen.started = false;
				} else if (GameState.pointerX > hitBoxes[8] && GameState.pointerX < hitBoxes[10] && GameState.pointerY > hitBoxes[9] && GameState.pointerY < hitBoxes[11]) {
					// High scores: there is no marker ball. Ball 2 and the side balls move up to y
					// 5 and forward to depth -15.7.
					this.ballNodes[2].setPosition(this.ballNodes[2].getX(), 5.0F, - 15.7F);
					this.leftBall.setPosition(this.ballNodes[2].getX() - 5.0F, 5.0F, - 15.7F);
					this.rightBall.setPosition(this.ballNodes[2].getX() + 5.0F, 5.0F, - 15.7F);
					GameState.menuState = 7;
					GameState.pointerX = -1;
					GameState.pointerY = -1;
					if (started) {
						if (GameState.effectsOn) {
							if (Sound.soundMode == 1 || Sound.soundMode == 2) {
								GameState.sound.stop();
								GameState.sound.play(0);
							}
						}
					}
					MenuScreen.started = false;
				} else if (GameState.pointerX > hitBoxes[12] && GameState.pointerX < hitBoxes[14] && GameState.pointerY > hitBoxes[13] && GameState.pointerY < hitBoxes[15]) {
					// Help: ball 3 rises to y 5 with its side balls, and the marker starts beside
					// the first help row.
					this.ballNodes[3].setPosition(this.ballNodes[3].getX(), 5.0F, this.ballNodes[3].getZ());
					this.leftBall.setPosition(this.ballNodes[3].getX() - 5.0F, 5.0F, this.ballNodes[3].getZ());
					this.rightBall.setPosition(this.ballNodes[3].getX() + 5.0F, 5.0F, this.ballNodes[3].getZ());
					this.ball.setPosition(- this.toPixelsX(3.8F), 1.2F, -15.0F);
					GameState.menuState = 8;
					GameState.pointerX = -1;
					GameState.pointerY = -1;
					if (started) {
						if (GameState.effectsOn) {
							if (Sound.soundMode == 1 || Sound.soundMode == 2) {
								GameState.sound.stop();
								GameState.sound.play(0);
							}
						}
					}
					MenuScreen.started = false;
				} else if (GameState.pointerX > hitBoxes[16] && GameState.pointerX < hitBoxes[18] && GameState.pointerY > hitBoxes[17] && GameState.pointerY < hitBoxes[19]) {
					// Exit prompt: only the state changes here; render draws the prompt and its
					// keys.
					GameState.menuState = 9;
					GameState.pointerX = -1;
					GameState.pointerY = -1;
					if (started) {
						if (GameState.effectsOn) {
							if (Sound.soundMode == 1 || Sound.soundMode == 2) {
								GameState.sound.stop();
								GameState.sound.play(0);
							}
						}
					}
					MenuScreen.started = false;

				}
			}
			// The marker follows levelIndex on each frame, at y 1.5, -0.7, -2.6 or -4.8 for slots
			// 0 to 3; any other value leaves it in place.
			if (GameState.menuState == 5) {
				if (GameState.levelIndex == 0) {
					this.ball.setPosition(- offsetX, 1.5F, this.ball.getZ());
				} else if (GameState.levelIndex == 1) {
					this.ball.setPosition(- offsetX, -0.70000005F, this.ball.getZ());
				} else if (GameState.levelIndex == 2) {
					this.ball.setPosition(- offsetX, -2.6000001F, this.ball.getZ());
				} else if (GameState.levelIndex == 3) {
					this.ball.setPosition(- offsetX, -4.8F, this.ball.getZ());
				}
				// Four horizontal bands, one per slot, are matched against pointerY with no
				// touchState check. On a 240 by 320 screen they span 115 to 140, 160 to 180, 200
				// to 220 and 240 to 260, around the rows render draws at y 129, 169, 209 and 249.
				// A touch on a row with saved progress goes to state 13 without needing a finished
				// tap. The new-game branches do not clear pointerY, so the chosen row keeps
				// matching on later frames.
				if (GameState.pointerY >= (screenHeight >> 1) - (screenHeight >> 3) + (screenHeight >> 5) - 15 && GameState.pointerY <= (screenHeight >> 1) - (screenHeight >> 3) + (screenHeight >> 5) + 10) {
					// Saved progress in the row that was hit selects its slot and opens the
					// overwrite prompt in menu state 13.
					if (GameState.slotLevels[0] > 0) {
						GameState.levelIndex = 0;
						GameState.menuState = 13;
					} else {
						// Only a finished tap starts the game; dragging across a row just moves
						// the marker and sets the slot fields.
						if (MainCanvas.touchState == 2 && !MainCanvas.dragging) {
							this.startGame = true;
						}
						GameState.subLevel = 0;
						GameState.tutorialOpen = true;
						GameState.tutorialPage = 0;
						// Slot 0 starts at tutorial page 0, slot 1 at page 2 and slot 2 at page 3. Slot
						// 3 clears tutorialOpen and sets no page.
						GameState.levelIndex = 0;
						this.ball.setPosition(- offsetX, 1.5F, this.ball.getZ());
					}
				} else if (GameState.pointerY >= (screenHeight >> 1) + (screenHeight >> 5) - 10 && GameState.pointerY <= (screenHeight >> 1) + (screenHeight >> 5) + 10) {
					if (GameState.slotLevels[1] > 0) {
						GameState.levelIndex = 1;
						GameState.menuState = 13;
					} else {
						if (MainCanvas.touchState == 2 && !MainCanvas.dragging) {
							this.startGame = true;
						}
						GameState.subLevel = 0;
						GameState.tutorialOpen = true;
						GameState.tutorialPage = 2;
						GameState.levelIndex = 1;
						this.ball.setPosition(- offsetX, -0.70000005F, this.ball.getZ());
					}
				} else if (GameState.pointerY >= (screenHeight >> 1) + (screenHeight >> 3) + (screenHeight >> 5) - 10 && GameState.pointerY <= (screenHeight >> 1) + (screenHeight >> 3) + (screenHeight >> 5) + 10) {
					if (GameState.slotLevels[2] > 0) {
						GameState.levelIndex = 2;
						GameState.menuState = 13;
					} else {
						if (MainCanvas.touchState == 2 && !MainCanvas.dragging) {
							this.startGame = true;
						}
						GameState.subLevel = 0;
						GameState.tutorialOpen = true;
						GameState.tutorialPage = 3;
						GameState.levelIndex = 2;
						this.ball.setPosition(- offsetX, -2.6000001F, this.ball.getZ());
					}
				} else if (GameState.pointerY >= (screenHeight >> 1) + 2 * (screenHeight >> 3) + (screenHeight >> 5) - 10 && GameState.pointerY <= (screenHeight >> 1) + 2 * (screenHeight >> 3) + (screenHeight >> 5) + 10) {
					if (GameState.slotLevels[3] > 0) {
						GameState.levelIndex = 3;
						GameState.menuState = 13;
					} else {
						if (MainCanvas.touchState == 2 && !MainCanvas.dragging) {
							this.startGame = true;
						}
						GameState.subLevel = 0;
						GameState.tutorialOpen = false;
						GameState.levelIndex = 3;
						this.ball.setPosition(- offsetX, -4.2F, this.ball.getZ());
					}
				}
			}
			// release() clears the scene nodes, including ballNodes. Nothing after it in handleInput
			// may touch them, which is why the method returns straight after setScreen.
			if (this.startGame) {
				// The state 13 soft-key handlers further down set startGame after this check has
				// passed, so their request is acted on here at the next call.
				this.release();
				// Help pictures 0 to 5 are loaded once into the shared array. An exception ends
				// the loop and is ignored, leaving the remaining entries null.
				if (GameState.helpImages == null) {
					GameState.helpImages = new Image[6];
					try {
						int i = 0;
						while (i < 6) {
							GameState.helpImages[i] = Image.createImage("/Help/" + i + ".png");
							++i;
						}
					}
					catch (Exception e) {
					}
				}
				if (GameState.inGame) {
					GameState.inGame = false;
				}
				MainCanvas.setScreen(2);
				return;
			}
			// Four option rows; on a 240 by 320 screen they are sound 95 to 130, vibration 140 to
			// 170, effects 180 to 210 and language 225 to 260. Dragging sideways inside a row
			// moves its slider. pointerX acts as the last handled x and is set to touchX after
			// each step, so each frame applies only the movement since the previous one.
			if (GameState.menuState == 6) {
				if (GameState.pointerY >= (screenHeight >> 1) - 20 - (screenHeight >> 3) + (screenHeight >> 5) - 15 && GameState.pointerY <= (screenHeight >> 1) - 20 - (screenHeight >> 3) + (screenHeight >> 5) + 20) {
					this.selected = 0;
					this.ball.setPosition(- offsetX, 2.2F, this.ball.getZ());
					if (this.selected == 0) {
						if (GameState.pointerX < MainCanvas.touchX) {
							// Example: soundLevel 40, pointerX 100 and touchX 112 give 52. The
							// music volume follows the slider only while it is below 100, and this
							// path also turns sound on and starts the music.
							MenuScreen.soundLevel = Math.min(100, MenuScreen.soundLevel + MainCanvas.touchX - GameState.pointerX);
							if (Sound.soundVolume < 100) {
								Sound.soundVolume = MenuScreen.soundLevel;
								GameState.sound.startMusic();
								GameState.soundOn = true;
							}
							GameState.pointerX = MainCanvas.touchX;
							// soundLevel, vibrationLevel and effectsLevel range from 0 to 100, which matches the
							// 101-pixel slider outlines drawn in render.
							if (MenuScreen.soundLevel > 100) {
								MenuScreen.soundLevel = 100;
							}
						} else if (MainCanvas.touchX < GameState.pointerX) {
							// Example: soundLevel 5 dragged 12 pixels left becomes -7 and is
							// clamped to 0. soundVolume was 5, so it is set to 0 and the music
							// restarted; the zero check after that then turns sound off and stops
							// the music.
							if (MenuScreen.soundLevel > 0) {
								MenuScreen.soundLevel -= GameState.pointerX - MainCanvas.touchX;
							}
							if (MenuScreen.soundLevel < 0) {
								MenuScreen.soundLevel = 0;
							}
							if (Sound.soundVolume > 0) {
								Sound.soundVolume = MenuScreen.soundLevel;
								GameState.sound.startMusic();
							}
							if (Sound.soundVolume <= 0) {
								GameState.soundOn = false;
								GameState.sound.stopMusic();
							}
							GameState.pointerX = MainCanvas.touchX;
						}
					}
				} else if (GameState.pointerY >= (screenHeight >> 1) - 20 + (screenHeight >> 5) - 10 && GameState.pointerY <= (screenHeight >> 1) - 20 + (screenHeight >> 5) + 20) {
					this.selected = 1;
					this.ball.setPosition(- offsetX, 0.5F, this.ball.getZ());
					if (this.selected == 1) {
						if (GameState.pointerX < MainCanvas.touchX) {
							MenuScreen.vibrationLevel = Math.min(100, MenuScreen.vibrationLevel + MainCanvas.touchX - GameState.pointerX);
							// vibrationLevel is used as the vibration duration and vibrates on every frame
							// the drag moves right.
							MainMIDlet.vibrateDuration = MenuScreen.vibrationLevel;
							MainMIDlet.vibrate();
							GameState.pointerX = MainCanvas.touchX;
							if (MenuScreen.vibrationLevel > 100) {
								MenuScreen.vibrationLevel = 100;
							}
						} else if (MainCanvas.touchX < GameState.pointerX) {
							System.out.println(MainMIDlet.vibrateDuration);
							MainMIDlet.vibrate();
							// When dragging left, vibrate runs with the previous duration before
							// vibrationLevel is reduced.
							if (MenuScreen.vibrationLevel > 0) {
								MenuScreen.vibrationLevel -= GameState.pointerX - MainCanvas.touchX;
							}
							if (MenuScreen.vibrationLevel < 0) {
								MenuScreen.vibrationLevel = 0;
							}
							MainMIDlet.vibrateDuration = MenuScreen.vibrationLevel;
							GameState.pointerX = MainCanvas.touchX;
						}
					}
				} else if (GameState.pointerY >= (screenHeight >> 1) - 20 + (screenHeight >> 3) + (screenHeight >> 5) - 10 && GameState.pointerY <= (screenHeight >> 1) - 20 + (screenHeight >> 3) + (screenHeight >> 5) + 20) {
					// Dragging right on the effects row turns effects on before the level changes.
					// The level is then copied into the effects volume while that volume is below
					// 100.
					this.selected = 2;
					this.ball.setPosition(- offsetX, -1.5F, this.ball.getZ());
					if (this.selected == 2) {
						if (GameState.pointerX < MainCanvas.touchX) {
							GameState.effectsOn = true;
							MenuScreen.effectsLevel = Math.min(100, MenuScreen.effectsLevel + MainCanvas.touchX - GameState.pointerX);
							if (Sound.effectsVolume < 100) {
								Sound.effectsVolume = MenuScreen.effectsLevel;
								GameState.sound.startMusic();
							}
							GameState.pointerX = MainCanvas.touchX;
							if (MenuScreen.effectsLevel > 100) {
								MenuScreen.effectsLevel = 100;
							}
						} else if (MainCanvas.touchX < GameState.pointerX) {
							// Moving left lowers the level and clamps it at 0. It is copied into
							// the effects volume while that volume is above 0.
							if (MenuScreen.effectsLevel > 0) {
								MenuScreen.effectsLevel -= GameState.pointerX - MainCanvas.touchX;
							}
							if (MenuScreen.effectsLevel < 0) {
								MenuScreen.effectsLevel = 0;
							}
							if (Sound.effectsVolume > 0) {
								Sound.effectsVolume = MenuScreen.effectsLevel;
								GameState.sound.startMusic();
							}
							if (Sound.effectsVolume < 0) {
								GameState.effectsOn = false;
								GameState.sound.stopMusic();
							}
							GameState.pointerX = MainCanvas.touchX;
						}
					}
				} else if (GameState.pointerY >= (screenHeight >> 1) - 20 + 2 * (screenHeight >> 3) + (screenHeight >> 5) - 5 && GameState.pointerY <= (screenHeight >> 1) - 20 + 2 * (screenHeight >> 3) + (screenHeight >> 5) + 30) {
					this.selected = 3;
					this.ball.setPosition(- offsetX, -3.5F, this.ball.getZ());
					// Each tap cycles the language through 0 to 5 and wraps back to 0. The
					// textures and text are then reloaded, and the language is saved.
					if (GameState.language < 5) {
						++GameState.language;
					} else {
						GameState.language = 0;
					}
					this.loadLanguage();
					GameState.font.reset();
					GameState.saveStore.saveLanguage();
					// The language row has no touchState check, so clearing the pointer here stops
					// one touch from cycling the language again on every following frame.
					GameState.pointerX = -1;
					GameState.pointerY = -1;
				}
			}
			// High-score paging uses 35-pixel strips at the left and right edges, 40 pixels tall
			// around the vertical centre. They step scorePage down or up and wrap between 0 and 3.
			// drawScorePage shows six entries per page, so the four pages cover entries 0 to 23.
			if (GameState.menuState == 7 && MainCanvas.touchState == 2 && !MainCanvas.dragging) {
				if (GameState.pointerX >= 0 && GameState.pointerX <= 35 && GameState.pointerY >= (GameState.screenHeight >> 1) - 20 && GameState.pointerY <= (GameState.screenHeight >> 1) + 20) {
					--GameState.scorePage;
					if (GameState.scorePage < 0) {
						GameState.scorePage = 3;
					}
					GameState.pointerX = -1;
					GameState.pointerY = -1;
				}
				if (GameState.pointerX >= GameState.screenWidth - 35 && GameState.pointerX <= GameState.screenWidth && GameState.pointerY >= (GameState.screenHeight >> 1) - 20 && GameState.pointerY <= (GameState.screenHeight >> 1) + 20) {
					++GameState.scorePage;
					if (GameState.scorePage > 3) {
						GameState.scorePage = 0;
					}
					GameState.pointerX = -1;
					GameState.pointerY = -1;
				}
			}
			// In the first help view (option 0), a tap on either side arrow flips toggled,
			// switching between the scrolling text and the illustrated pages; the left and right
			// arrows do the same thing.
			if (GameState.menuState == 10) {
				if (MainCanvas.touchState == 2 && !MainCanvas.dragging && ((GameState.pointerX >= 0 && GameState.pointerX <= 35 && GameState.pointerY >= (GameState.screenHeight >> 1) - 20 && GameState.pointerY <= (GameState.screenHeight >> 1) + 20)) && this.option == 0) {
					if (this.toggled) {
						this.toggled = false;
					} else {
						this.toggled = true;
					}
					GameState.pointerX = -1;
					GameState.pointerY = -1;
				}
				if (MainCanvas.touchState == 2 && !MainCanvas.dragging && ((GameState.pointerX >= GameState.screenWidth - 35 && GameState.pointerX <= GameState.screenWidth && GameState.pointerY >= (GameState.screenHeight >> 1) - 20 && GameState.pointerY <= (GameState.screenHeight >> 1) + 20)) && this.option == 0) {
					if (!this.toggled) {
						this.toggled = true;
					} else {
						this.toggled = false;
					}
					GameState.pointerX = -1;
					GameState.pointerY = -1;
				}
			}
			// Help menu rows; on a 240 by 320 screen they span 120 to 147, 160 to 187 and 200 to
			// 227. Touching a row moves the marker and sets option, but only a finished tap opens
			// state 10, 11 or 12.
			if (GameState.menuState == 8) {
				if (GameState.pointerY >= (GameState.screenHeight >> 1) - ((screenHeight >> 4) + (screenHeight >> 5)) - 10 && GameState.pointerY <= (GameState.screenHeight >> 1) - ((screenHeight >> 4) + (screenHeight >> 5)) + 17) {
					this.ball.setPosition(- this.toPixelsX(3.8F), 1.2F, this.ball.getZ());
					// Row 0 also lays the bonuses and enemy out in a column for the illustrated
					// pages. On a 240 by 320 screen, unitsToScreen(14) is 7 * 0.75 = 5.25 and
					// toPixelsY(2.5) is 2.5, so x is -2.75. Bonus 2 goes to the deeper column at x
					// -(9 - 4) = -5, and the enemy to x -2.45.
					GameState.bonuses[0].setPosition(-(this.unitsToScreen(14) - this.toPixelsY(2.5F)), 2.1F, -14.0F);
					GameState.bonuses[1].setPosition(-(this.unitsToScreen(14) - this.toPixelsY(2.5F)), 0.6F, -14.0F);
					GameState.bonuses[2].setPosition(-(this.unitsToScreen(25) - this.toPixelsY(4.0F)), -1.9F, -25.0F);
					GameState.bonuses[3].setPosition(-(this.unitsToScreen(14) - this.toPixelsY(2.5F)), -2.9F, -14.0F);
					GameState.bonuses[4].setPosition(-(this.unitsToScreen(14) - this.toPixelsY(2.5F)), -4.4F, -14.0F);
					GameState.bonuses[5].setPosition(-(this.unitsToScreen(14) - this.toPixelsY(2.5F)), 3.6F, -14.0F);
					this.enemy.setPosition(-(this.unitsToScreen(14) - this.toPixelsY(2.8F)), -5.2F, -14.0F);
					if (MainCanvas.touchState == 2 && !MainCanvas.dragging) {
						GameState.menuState = 10;
					}
					// page returns to 1, so the illustrated view always opens on its first page.
					this.option = 0;
					this.page = 1;
				} else if (GameState.pointerY >= (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)) - 10 && GameState.pointerY <= (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)) + 17) {
					// Rows 1 and 2 only move the marker and set option; a finished tap opens state
					// 11 or 12.
					this.ball.setPosition(- this.toPixelsX(2.8F), -1.0F, this.ball.getZ());
					if (MainCanvas.touchState == 2 && !MainCanvas.dragging) {
						GameState.menuState = 11;
					}
					this.option = 1;
				} else if (GameState.pointerY >= (GameState.screenHeight >> 1) + 2 * (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)) - 10 && GameState.pointerY <= (GameState.screenHeight >> 1) + 2 * (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)) + 17) {
					this.ball.setPosition(- this.toPixelsX(2.0F), -2.7F, this.ball.getZ());
					if (MainCanvas.touchState == 2 && !MainCanvas.dragging) {
						GameState.menuState = 12;
					}
					this.option = 2;
				}
			}
			if (GameState.menuState == 10) {
				// The scroll down button works only while there is text to scroll: toggled is
				// true, pressCount is 0, and textEnded, returned by the last drawScrollText, is false.
				if (this.toggled && this.pressCount == 0 && MainCanvas.touchState == 2 && !MainCanvas.dragging && GameState.pointerX >= (screenWidth >> 1) - 70 && GameState.pointerX <= (screenWidth >> 1) + 10 && GameState.pointerY >= screenHeight - (screenHeight >> 4) - 20 && GameState.pointerY <= screenHeight - (screenHeight >> 4) + 10) {
					// Here toggled is already true. For option 0 and option 1, each tap adds one
					// to pressCount until the last drawScrollText reported the end.
					if (this.option == 0) {
						if (this.toggled) {
							if (!this.textEnded) {
								++this.pressCount;
							}
						} else if (this.page < 3) {
							++this.page;
						}
					}
					if (this.option == 1 && !this.textEnded) {
						++this.pressCount;
					}
					GameState.pointerX = -1;
					GameState.pointerY = -1;
				}
				// Three bottom-centre handlers share overlapping x ranges. On a 240-pixel screen
				// the scroll-down one above covers 50 to 130, the next one 70 to 120, and the page
				// 1 one 70 to 170. Each clears the pointer when it acts, so for one tap only the
				// first handler that matches runs.
				if (MainCanvas.touchState == 2 && !MainCanvas.dragging) {
					if (GameState.pointerX >= 70 && GameState.pointerX <= screenWidth >> 1 && GameState.pointerY >= screenHeight - (screenHeight >> 4) - 20 && GameState.pointerY <= screenHeight - (screenHeight >> 4) + 10) {
						// Drawing here happens during handleInput, outside render. This triangle is
						// drawn again each frame before render clears the screen.
						GameState.graphics.fillTriangle((screenWidth >> 1) - 9, screenHeight - (screenHeight >> 4) - 10, (screenWidth >> 1) + 9, screenHeight - (screenHeight >> 4) - 10, screenWidth >> 1, screenHeight - (screenHeight >> 4));
						if (this.option == 0) {
							if (this.toggled) {
								if (!this.textEnded) {
									++this.pressCount;
								}
							} else if (this.page < 3) {
								++this.page;
							}
						}
						if (this.option == 1 && !this.textEnded) {
							++this.pressCount;
						}
						GameState.pointerX = -1;
						GameState.pointerY = -1;
					}
					// On page 1 the wider centre band steps the text back one line when toggled,
					// never below 0, or advances the page when not toggled.
					if (this.page == 1) {
						if (MainCanvas.touchState == 2 && !MainCanvas.dragging && GameState.pointerX >= (screenWidth >> 1) - 50 && GameState.pointerX <= (screenWidth >> 1) + 50 && GameState.pointerY >= screenHeight - (screenHeight >> 4) - 20 && GameState.pointerY <= screenHeight - (screenHeight >> 4) + 10) {
							if (this.option == 0) {
								if (this.toggled) {
									if (this.pressCount > 0) {
										--this.pressCount;
									}
								} else if (this.page < 3) {
									++this.page;
								}
							}
							if (this.option == 1 && this.pressCount > 0) {
								--this.pressCount;
							}
							GameState.pointerX = -1;
							GameState.pointerY = -1;
						}
					} else if (GameState.pointerX >= screenWidth >> 1 && GameState.pointerX <= screenWidth && GameState.pointerY >= screenHeight - 30 && GameState.pointerY <= screenHeight - 2) {
						if (this.option == 0) {
							if (this.toggled) {
								if (this.pressCount > 0) {
									--this.pressCount;
								}
							} else if (this.page > 1) {
								--this.page;
							}
						}
						if (this.option == 1 && this.pressCount > 0) {
							--this.pressCount;
						}
						GameState.pointerX = -1;
						GameState.pointerY = -1;
					}
				}
			}
			// left soft key
			if (MainCanvas.touchState == 2 && !MainCanvas.dragging && GameState.pointerX >= 0 && GameState.pointerX <= 24 && GameState.pointerY >= GameState.screenHeight - 24 && GameState.pointerY <= GameState.screenHeight) {
				switch (GameState.menuState) {
					case 5: {
						MenuScreen.started = true;
						// levelIndex is reset, so the next visit to the slot list starts with slot
						// 0 marked.
						GameState.menuState = 0;
						GameState.levelIndex = 0;
						this.arrangeBalls(GameState.menuState);
						GameState.pointerX = -1;
						GameState.pointerY = -1;
						break;
					}
					case 6: {
						MenuScreen.started = true;
						GameState.menuState = 1;
						this.selected = 0;
						this.arrangeBalls(GameState.menuState);
						GameState.pointerX = -1;
						GameState.pointerY = -1;
						break;
					}
					case 7: {
						// While a name is being entered, the key only consumes the tap and the
						// high-score view stays open.
						if (!GameState.nameEntryOpen) {
							MenuScreen.started = true;
							GameState.menuState = 2;
							// The score view reopens on its first page next time.
							GameState.scorePage = 0;
							this.arrangeBalls(GameState.menuState);
						}
						GameState.pointerX = -1;
						GameState.pointerY = -1;
						break;
					}
					case 9: {
						MenuScreen.started = true;
						GameState.menuState = 4;
						this.arrangeBalls(GameState.menuState);
						GameState.pointerX = -1;
						GameState.pointerY = -1;
						break;
					}
					case 8: {
						MenuScreen.started = true;
						GameState.menuState = 3;
						this.option = 0;
						this.arrangeBalls(GameState.menuState);
						GameState.pointerX = -1;
						GameState.pointerY = -1;
						break;
					}
					case 13: {
						this.startGame = true;
						// Starting over wipes the chosen slot to level 0, five lives and score 0.
						// Both the records and the slots are written out before the game starts at
						// the next call.
						GameState.slotLevels[GameState.levelIndex] = 0;
						GameState.slotLives[GameState.levelIndex] = 5;
						GameState.slotScores[GameState.levelIndex] = 0;
						GameState.saveStore.saveRecords();
						GameState.saveStore.saveSlots();
						GameState.tutorialOpen = true;
						GameState.tutorialPage = 0;
						GameState.subLevel = 0;
						GameState.lives = 0;
						GameState.score = 0;
						// level was just set to 0, so these checks only select the starting tutorial page
						// by slot, matching the new-game branch above.
						if (GameState.levelIndex == 0 && GameState.subLevel == 0) {
							GameState.tutorialOpen = true;
							GameState.tutorialPage = 0;
							GameState.pointerX = -1;
							GameState.pointerY = -1;
							break;
						}
						if (GameState.levelIndex == 1 && GameState.subLevel == 0) {
							GameState.tutorialOpen = true;
							GameState.tutorialPage = 2;
							GameState.pointerX = -1;
							GameState.pointerY = -1;
							break;
						}
						if (GameState.levelIndex == 2 && GameState.subLevel == 0) {
							GameState.tutorialOpen = true;
							GameState.tutorialPage = 3;
							GameState.pointerX = -1;
							GameState.pointerY = -1;
							break;
						}
						if (GameState.levelIndex == 3 && GameState.subLevel == 0) {
							GameState.tutorialOpen = false;
						}
						GameState.pointerX = -1;
						GameState.pointerY = -1;
						break;
					}
					case 10:
					case 11:
					case 12: {
						// Back to the help menu: the text-view flag is cleared, and the bonuses
						// and enemy leave the help column for positions at depth -10.
						this.toggled = false;
						GameState.menuState = 8;
						GameState.bonuses[0].setPosition(5.0F, 0.0F, -10.0F);
						GameState.bonuses[2].setPosition(0.0F, -4.0F, -10.0F);
						GameState.bonuses[1].setPosition(0.0F, -1.0F, -10.0F);
						GameState.bonuses[3].setPosition(0.0F, -1.0F, -10.0F);
						GameState.bonuses[4].setPosition(0.0F, -1.0F, -10.0F);
						GameState.bonuses[5].setPosition(0.0F, -1.0F, -10.0F);
						this.enemy.setPosition(0.0F, -4.0F, -10.0F);
						GameState.pointerX = -1;
						GameState.pointerY = -1;
					}
				}
			}
			// right soft key
			if (MainCanvas.touchState == 2 && !MainCanvas.dragging && GameState.pointerX >= GameState.screenWidth - 24 && GameState.pointerX <= GameState.screenWidth && GameState.pointerY >= GameState.screenHeight - 24 && GameState.pointerY <= GameState.screenHeight) {
				switch (GameState.menuState) {
					case 13: {
						this.startGame = true;
						// "Yes" on the overwrite prompt continues the saved slot. Only slot 0 at
						// level 3 resumes with tutorial page 1, and every other case starts without a
						// tutorial.
						GameState.subLevel = GameState.slotLevels[GameState.levelIndex];
						GameState.lives = GameState.slotLives[GameState.levelIndex];
						if (GameState.subLevel == 3 && GameState.levelIndex == 0) {
							GameState.tutorialOpen = true;
							GameState.tutorialPage = 1;
						} else {
							GameState.tutorialOpen = false;
						}
						GameState.pointerX = -1;
						GameState.pointerY = -1;
					}
				}
			}
			// Right soft key in the exit prompt. exitRequested is read at the end of render, which
			// releases the screen and stops the game loop. The return skips the orbit update and
			// the background scroll for this call.
			if (GameState.menuState == 9 && MainCanvas.touchState == 2 && !MainCanvas.dragging && GameState.pointerX >= GameState.screenWidth - 24 && GameState.pointerX <= GameState.screenWidth && GameState.pointerY >= GameState.screenHeight - 24 && GameState.pointerY <= GameState.screenHeight) {
				this.exitRequested = true;
				return;
			}
			if (MenuScreen.started) {
				// move the objects along their orbits and refresh the menu hit boxes
				this.angle += GameState.deltaTime;
				// The angle grows by deltaTime each frame and goes straight to Math.sin and
				// Math.cos, which take radians, so it wraps after one turn of 2π.
				if (this.angle >= 6.2831855F) {
					// Subtracting one full turn instead of resetting to 0 keeps the fraction past
					// 2π, so the motion does not jump.
					this.angle -= 6.2831855F;
				}
				// The code treats matrix entries 3, 7 and 11 as a node's x, y and z, the same
				// entries it projects for the hit boxes. Each orbit is a cosine and sine of the
				// shared angle with its own phase (5, 10, 15, 20 or -5 radians) and radius.
				// Example at angle 0: bonus 3 sits at x 6 and z -15. Bonus 2 uses the cosine for
				// both x and y, so it travels along a slanted path.
				GameState.bonuses[5].matrix[3] = 4.0F * (float)Math.cos(this.angle + 5.0F);
				GameState.bonuses[5].matrix[7] = -2.0F + 3.0F * (float)Math.sin(this.angle + 5.0F);
				GameState.bonuses[1].matrix[3] = 6.0F * (float)Math.cos(this.angle + 10.0F);
				GameState.bonuses[1].matrix[11] = -15.0F + 4.0F * (float)Math.sin(this.angle + 10.0F);
				GameState.bonuses[2].matrix[3] = 12.0F * (float)Math.cos(this.angle + 15.0F);
				GameState.bonuses[2].matrix[7] = -2.0F + 12.0F * (float)Math.cos(this.angle + 15.0F);
				GameState.bonuses[2].matrix[11] = -35.0F + 12.0F * (float)Math.sin(this.angle + 15.0F);
				GameState.bonuses[3].matrix[3] = 6.0F * (float)Math.cos(this.angle);
				GameState.bonuses[3].matrix[11] = -15.0F + 5.0F * (float)Math.sin(this.angle);
				GameState.bonuses[4].matrix[3] = 6.0F * (float)Math.cos(this.angle + 20.0F);
				GameState.bonuses[4].matrix[11] = -15.0F + 5.0F * (float)Math.sin(this.angle + 20.0F);
				this.enemy.matrix[3] = 5.0F * (float)Math.cos(this.angle - 5.0F);
				this.enemy.matrix[11] = -15.0F + 5.0F * (float)Math.sin(this.angle - 5.0F);
				// Each menu ball's hit box is built by projecting two corners, 4 units left and 2
				// up, then 4 right and 2 down, into screen space. Entries 0 to 1 hold the top-left
				// pixel and entries 2 to 3 the bottom-right, and the touch tests in handleInput read
				// them in that order.
				int[] location = GameState.project(this.ballNodes[0].matrix[3] - 4.0F, this.ballNodes[0].matrix[7] + 2.0F, this.ballNodes[0].matrix[11]);
				MenuScreen.hitBoxes[0] = location[0];
				MenuScreen.hitBoxes[1] = location[1];
				location = GameState.project(this.ballNodes[0].matrix[3] + 4.0F, this.ballNodes[0].matrix[7] - 2.0F, this.ballNodes[0].matrix[11]);
				MenuScreen.hitBoxes[2] = location[0];
				MenuScreen.hitBoxes[3] = location[1];

				// Balls 1, 2 and 3 go back to y 0.5, -2 and -4.5 on each frame, undoing the raised
				// positions their submenus gave them once the menu is at the top level again.
				this.ballNodes[1].setPosition(this.ballNodes[1].getX(), 0.5F, this.ballNodes[1].getZ());
				location = GameState.project(this.ballNodes[1].matrix[3] - 4.0F, this.ballNodes[1].matrix[7] + 2.0F, this.ballNodes[1].matrix[11]);
				MenuScreen.hitBoxes[4] = location[0];
				MenuScreen.hitBoxes[5] = location[1];
				location = GameState.project(this.ballNodes[1].matrix[3] + 4.0F, this.ballNodes[1].matrix[7] - 2.0F, this.ballNodes[1].matrix[11]);
				MenuScreen.hitBoxes[6] = location[0];
				MenuScreen.hitBoxes[7] = location[1];

				this.ballNodes[2].setPosition(this.ballNodes[2].getX(), -2.0F, this.ballNodes[2].getZ());
				location = GameState.project(this.ballNodes[2].matrix[3] - 4.0F, this.ballNodes[2].matrix[7] + 2.0F, this.ballNodes[2].matrix[11]);
				MenuScreen.hitBoxes[8] = location[0];
				MenuScreen.hitBoxes[9] = location[1];
				location = GameState.project(this.ballNodes[2].matrix[3] + 4.0F, this.ballNodes[2].matrix[7] - 2.0F, this.ballNodes[2].matrix[11]);
				MenuScreen.hitBoxes[10] = location[0];
				MenuScreen.hitBoxes[11] = location[1];

				this.ballNodes[3].setPosition(this.ballNodes[3].getX(), -4.5F, this.ballNodes[3].getZ());
				location = GameState.project(this.ballNodes[3].matrix[3] - 4.0F, this.ballNodes[3].matrix[7] + 2.0F, this.ballNodes[3].matrix[11]);
				MenuScreen.hitBoxes[12] = location[0];
				MenuScreen.hitBoxes[13] = location[1];
				location = GameState.project(this.ballNodes[3].matrix[3] + 4.0F, this.ballNodes[3].matrix[7] - 2.0F, this.ballNodes[3].matrix[11]);
				MenuScreen.hitBoxes[14] = location[0];
				MenuScreen.hitBoxes[15] = location[1];

				location = GameState.project(this.ballNodes[4].matrix[3] - 4.0F, this.ballNodes[0].matrix[7] + 2.0F, this.ballNodes[4].matrix[11]);
				MenuScreen.hitBoxes[16] = location[0];
				MenuScreen.hitBoxes[17] = location[1];
				location = GameState.project(this.ballNodes[4].matrix[3] + 4.0F, this.ballNodes[4].matrix[7] - 2.0F, this.ballNodes[4].matrix[11]);
				MenuScreen.hitBoxes[18] = location[0];
				MenuScreen.hitBoxes[19] = location[1];
			}

			// Crop width and height equal the screen size and x is frameCount, so the visible
			// window shifts by one pixel per call.
			GameState.background.setCrop(this.frameCount, 0, GameState.screenWidth, GameState.screenHeight);
			++this.frameCount;
			// The side balls turn 10 degrees per call, a rate tied to frame count rather than
			// deltaTime.
			this.leftBall.rotate(10.0F, 0.0F, 1.0F, 0.0F);
			this.rightBall.rotate(10.0F, 0.0F, 1.0F, 0.0F);
		}
	}

	/**
	 * Draws the 2D layer, re-reading the screen size first so every position below uses current
	 * values. Top-level items 0 to 4 have no case, so only the drag label from drawDraggedMenuItem
	 * appears for them. Each submenu case draws its text and soft keys. While a soft key is
	 * dragged (touchState 32 or 33), it also draws a copy of that key offset by the drag, with the
	 * overlay at the key's corner.
	 */
	public final void render() {
		this.screenWidth = GameState.screenWidth;
		this.screenHeight = GameState.screenHeight;
		this.drawDraggedMenuItem();
		// render runs drawDraggedMenuItem first on every frame, whatever the menu state. That moves
		// the menu highlight and balls according to touchState before the submenu is drawn.
		switch (GameState.menuState) {
			// Exit prompt with text 70. When the text fits inside the banner width the banner is
			// drawn; otherwise a box is sized from the text. Example: lineWidth 150 on a 240-pixel
			// screen gives a fill at x 120 - 75 - 6 = 39, 160 wide and 32 tall, with a 156-wide
			// outline inside it.
			case 9: {
				if (GameState.font.boxWidth(70) < this.stripImage.getWidth()) {
					GameState.graphics.drawImage(this.stripImage, (GameState.screenWidth >> 1) - (this.stripImage.getWidth() >> 1), (GameState.screenHeight >> 1) - 16, 0);
				} else {
					GameState.graphics.setColor(0, 104, 139);
					GameState.graphics.fillRoundRect((screenWidth >> 1) - (GameState.font.lineWidth(70) >> 1) - 6, (GameState.screenHeight >> 1) - 6 - 10, GameState.font.lineWidth(70) + 10, 32, 10, 10);
					GameState.graphics.setColor(16775870);
					GameState.graphics.drawRoundRect((screenWidth >> 1) - (GameState.font.lineWidth(70) >> 1) - 4, (GameState.screenHeight >> 1) - 6 - 6, GameState.font.lineWidth(70) + 6, 22, 10, 10);
				}
				GameState.font.drawText(70, (screenWidth >> 1) - (GameState.font.lineWidth(70) >> 1), (GameState.screenHeight >> 1) - 6);
				GameState.graphics.drawImage(this.yesImage, GameState.screenWidth - this.yesImage.getWidth(), GameState.screenHeight - this.yesImage.getHeight(), 0);
				GameState.graphics.drawImage(this.softKeyImage, 0, GameState.screenHeight - this.softKeyImage.getHeight(), 0);

				// While the yes key is dragged, its copy is drawn 50 pixels up and left of its
				// corner plus the drag offset, and the overlay covers the corner.
				if (MainCanvas.touchState == 32) {
					GameState.graphics.drawImage(this.yesImage, GameState.screenWidth - this.yesImage.getWidth() - 50 + (MainCanvas.touchX - GameState.pointerX), GameState.screenHeight - this.yesImage.getHeight() - 50 + (MainCanvas.touchY - GameState.pointerY), 0);
					GameState.graphics.drawImage(this.alphaImage, GameState.screenWidth + 5 - this.alphaImage.getWidth(), GameState.screenHeight + 5 - this.alphaImage.getHeight(), 0);

				}
				if (MainCanvas.touchState == 33) {
					GameState.graphics.drawImage(this.softKeyImage, 50 + (MainCanvas.touchX - GameState.pointerX), GameState.screenHeight - this.softKeyImage.getHeight() - 50 + (MainCanvas.touchY - GameState.pointerY), 0);
					GameState.graphics.drawImage(this.alphaImage, -5, GameState.screenHeight + 5 - this.alphaImage.getHeight(), 0);
				}
				break;
			}
			case 5: {
				// Slot list: heading 24 sits on the banner. Four rows follow, i = 1 to 4, each
				// with number i * 5 (5, 10, 15, 20), text i + 15 and text 20. On a 240 by 320
				// screen the row y is 160 + (i - 1) * 40 - 40 + 10 - 1, giving 129, 169, 209 and
				// 249. The row for levelIndex + 1 uses the highlighted variants.
				GameState.graphics.drawImage(this.stripImage, (GameState.screenWidth >> 1) - (this.stripImage.getWidth() >> 1), (GameState.screenHeight >> 3) + (GameState.screenHeight >> 4) - 8, 0);
				GameState.font.drawText(24, (GameState.screenWidth >> 1) - (GameState.font.boxWidth(24) >> 1), (GameState.screenHeight >> 3) + (GameState.screenHeight >> 4) + 2);
				int i = 1;
				while (i < 5) {
					if (GameState.levelIndex + 1 == i) {
						GameState.font.drawHighlightedNumber(i * 5, (screenWidth >> 1) + (screenWidth >> 3) + 5, (screenHeight >> 1) + (i - 1) * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 1);
						GameState.font.drawHighlightedText(i + 15, (screenWidth >> 3) + (screenWidth >> 4) - 5, (screenHeight >> 1) + (i - 1) * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 1);
						GameState.font.drawHighlightedText(20, (screenWidth >> 1) + (screenWidth >> 3) + 10, (screenHeight >> 1) + (i - 1) * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 1);
					} else {
						GameState.font.drawNumber(i * 5, (screenWidth >> 1) + (screenWidth >> 3) + 5, (screenHeight >> 1) + (i - 1) * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 1);
						GameState.font.drawText(i + 15, (screenWidth >> 3) + (screenWidth >> 4) - 5, (screenHeight >> 1) + (i - 1) * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 1);
						GameState.font.drawText(20, (screenWidth >> 1) + (screenWidth >> 3) + 10, (screenHeight >> 1) + (i - 1) * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 1);
					}
					++i;
				}

				// touchState 40 to 43 draw a label box for row 0 to 3 that follows the drag. It is
				// built like the top-level drag label, with glyphs 16 to 19.
				if (MainCanvas.touchState == 40) {
					GameState.graphics.setColor(255, 255, 255);
					GameState.graphics.drawRoundRect((screenWidth >> 1) + (screenWidth >> 4) - 8 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 0 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(16) + 4, 22, 10, 10);
					GameState.graphics.setColor(25303);
					GameState.graphics.fillRoundRect((screenWidth >> 1) + (screenWidth >> 4) - 7 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 0 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(16) + 3, 21, 10, 10);

					// write the Particular menu item that is currently selected
					GameState.font.drawText(16, (screenWidth >> 1) + (screenWidth >> 4) - 5 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 0 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
				} else if (MainCanvas.touchState == 41) {
					GameState.graphics.setColor(255, 255, 255);
					GameState.graphics.drawRoundRect((screenWidth >> 1) + (screenWidth >> 4) - 8 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(17) + 3, 22, 10, 10);
					GameState.graphics.setColor(25303);
					GameState.graphics.fillRoundRect((screenWidth >> 1) + (screenWidth >> 4) - 7 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(17) + 2, 21, 10, 10);

					// write the Particular menu item that is currently selected
					GameState.font.drawText(17, (screenWidth >> 1) + (screenWidth >> 4) - 5 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
				} else if (MainCanvas.touchState == 42) {
					GameState.graphics.setColor(255, 255, 255);
					GameState.graphics.drawRoundRect((screenWidth >> 1) + (screenWidth >> 4) - 8 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 2 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(18) + 3, 22, 10, 10);
					GameState.graphics.setColor(25303);
					GameState.graphics.fillRoundRect((screenWidth >> 1) + (screenWidth >> 4) - 7 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 2 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(18) + 2, 21, 10, 10);

					// write the Particular menu item that is currently selected
					GameState.font.drawText(18, (screenWidth >> 1) + (screenWidth >> 4) - 5 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 2 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
				} else if (MainCanvas.touchState == 43) {
					GameState.graphics.setColor(255, 255, 255);
					GameState.graphics.drawRoundRect((screenWidth >> 1) + (screenWidth >> 4) - 8 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 3 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 55 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(19) + 3, 22, 10, 10);
					GameState.graphics.setColor(25303);
					GameState.graphics.fillRoundRect((screenWidth >> 1) + (screenWidth >> 4) - 7 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 3 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 54 + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(19) + 2, 21, 10, 10);

					// write the Particular menu item that is currently selected
					GameState.font.drawText(19, (screenWidth >> 1) + (screenWidth >> 4) - 5 + (MainCanvas.touchX - GameState.pointerX), (screenHeight >> 1) + 3 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 50 + (MainCanvas.touchY - GameState.pointerY));
				}
				GameState.graphics.drawImage(this.softKeyImage, 0, GameState.screenHeight - this.softKeyImage.getHeight(), 0);
				if (MainCanvas.touchState == 33) {
					GameState.graphics.drawImage(this.softKeyImage, 50 + (MainCanvas.touchX - GameState.pointerX), GameState.screenHeight - this.softKeyImage.getHeight() - 50 + (MainCanvas.touchY - GameState.pointerY), 0);
					GameState.graphics.drawImage(this.alphaImage, -5, GameState.screenHeight + 5 - this.alphaImage.getHeight(), 0);
				}

				break;
			}
			case 6: {
				this.timeTaken += GameState.frameTime;

				// Setting these here, after drawDraggedMenuItem ran, overrides any arrangeBalls
				// call it made this frame, keeping ball 1 and its side balls at y 6.
				this.ballNodes[1].setPosition(this.ballNodes[1].getX(), 6.0F, this.ballNodes[1].getZ());
				this.leftBall.setPosition(this.ballNodes[1].getX() - 5.0F, 6.0F, this.ballNodes[1].getZ());
				this.rightBall.setPosition(this.ballNodes[1].getX() + 5.0F, 6.0F, this.ballNodes[1].getZ());
				// Four row labels, glyphs 32 to 35, at y 115, 155, 195 and 235 on a 320-pixel-tall
				// screen; the row in selected is highlighted.
				int i = 0;
				while (i < 4) {
					if (this.selected == i) {
						GameState.font.drawHighlightedText(32 + i, (screenWidth >> 2) - (screenWidth >> 4) - 10, (screenHeight >> 1) + i * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 15);
					} else {
						GameState.font.drawText(32 + i, (screenWidth >> 2) - (screenWidth >> 4) - 10, (screenHeight >> 1) + i * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 15);
					}
					++i;
				}
				// On a 320-pixel-tall screen menuY is 160 - 40 - 40 + 10 + 1 = 91, so the three
				// slider outlines sit at y 101, 131 and 165.
				menuY = (screenHeight >> 1) + -1 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) + 1;
				GameState.graphics.setColor(10066329);
				GameState.graphics.drawRoundRect(menuX, menuY + 10, 101, 16, 5, 5);
				GameState.graphics.drawRoundRect(menuX, menuY + 40, 101, 16, 5, 5);
				GameState.graphics.drawRoundRect(menuX, menuY + 74, 101, 16, 5, 5);
				// set color of the sliders

				GameState.graphics.setColor(25303);


				// Each fill starts one pixel inside its outline and is as wide as its level, so a
				// level of 0 draws nothing and 100 fills the inside.
				GameState.graphics.fillRect(menuX + 1, menuY + 11, MenuScreen.soundLevel, 15);
				GameState.graphics.fillRect(menuX + 1, menuY + 41, MenuScreen.vibrationLevel, 15);
				GameState.graphics.fillRect(menuX + 1, menuY + 75, MenuScreen.effectsLevel, 15);

				GameState.graphics.drawImage(this.softKeyImage, 0, GameState.screenHeight - this.softKeyImage.getHeight(), 0);

				// Each row holds glyph indices for drawText, one per language index 0 to 5, and
				// only the row for the current language is drawn.
				short[][] labels = new short[][]{{37, 77, 70, 75, 72, 82, 71}, {37, 82, 79, 64, 133, 78, 75}, {38, 81, 64, 77, 124, 64, 72, 82}, {36, 68, 84, 83, 82, 66, 71}, {41, 83, 64, 75, 72, 64, 77, 78, 0}, {46, 68, 67, 68, 81, 75, 64, 77, 67, 82}};
				GameState.graphics.setColor(255, 250, 190);
				i = 0;
				// Only the row matching GameState.language is drawn, centred on three quarters of
				// the screen width at the language row (y 234 on a 320-pixel screen). A language
				// outside 0 to 5 draws no name.
				while (i < 6) {
					if (i == GameState.language) {
						GameState.font.drawText(labels[i], (screenWidth >> 1) + (screenWidth >> 2) - (GameState.font.textWidth(labels[i], labels[i].length) >> 1), (screenHeight >> 1) + 3 * (screenHeight >> 3) - (screenHeight >> 3) + (screenHeight >> 5) - 16, labels[i].length);
					}
					++i;
				}
				GameState.graphics.drawImage(this.softKeyImage, 0, GameState.screenHeight - this.softKeyImage.getHeight(), 0);
				if (MainCanvas.touchState == 33) {
					GameState.graphics.drawImage(this.softKeyImage, 50 + (MainCanvas.touchX - GameState.pointerX), GameState.screenHeight - this.softKeyImage.getHeight() - 50 + (MainCanvas.touchY - GameState.pointerY), 0);
					GameState.graphics.drawImage(this.alphaImage, -5, GameState.screenHeight + 5 - this.alphaImage.getHeight(), 0);
				}
				break;
			}
			case 7: {
				// While a name is being entered, only the panel and heading 37 are drawn, and the
				// case ends early without arrows or table. scrollX moves 3 pixels left per frame
				// and jumps back to the screen width once it passes -120.
				if (GameState.nameEntryOpen) {
					this.nameEntryPanel.draw(GameState.screenWidth >> 1, (GameState.screenHeight >> 2) - 3);
					GameState.font.drawText(37, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(37) >> 1), (GameState.screenHeight >> 4) - 5);
					this.scrollX -= 3;
					if (this.scrollX < -120) {
						this.scrollX = GameState.screenWidth;
					}
					break;
				}
				if (!GameState.nameEntryOpen) {
					GameState.graphics.setColor(52428);
					GameState.graphics.fillTriangle(0, screenHeight >> 1, 9, (screenHeight >> 1) - 9, 9, (screenHeight >> 1) + 9);
					GameState.graphics.fillTriangle(screenWidth, screenHeight >> 1, screenWidth - 9, (screenHeight >> 1) - 9, screenWidth - 9, (screenHeight >> 1) + 9);
				}
				// Page heading 16 + scorePage is drawn both above and below the table.
				GameState.font.drawText(16 + GameState.scorePage, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(16 + GameState.scorePage) >> 1), (screenHeight >> 2) + (screenHeight >> 5) + 4);
				GameState.font.drawText(16 + GameState.scorePage, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(16 + GameState.scorePage) >> 1), screenHeight - (screenHeight >> 4) - (screenHeight >> 4));

				int i = 0;
				// Decoration: four copies of glyph 62 on each side of both headings, spaced two
				// times w/32 apart. That is 14 pixels on a 240-pixel screen, since each shift
				// rounds down. The second pass is lower by h/2 + h/16 + h/32, which is 190 pixels
				// on a 320-pixel screen.
				while (i < 2) {
					int j = 0;
					while (j < 4) {
						GameState.font.drawChar((byte) 62, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(16 + GameState.scorePage) >> 1) - 15 - j * ((screenWidth >> 5) + (screenWidth >> 5)), (screenHeight >> 2) + (screenHeight >> 6) + 3 + i * ((screenHeight >> 1) + (screenHeight >> 4) + (screenHeight >> 5)));
						GameState.font.drawChar((byte) 62, (GameState.screenWidth >> 1) + (GameState.font.lineWidth(16 + GameState.scorePage) >> 1) + 5 + j * ((screenWidth >> 5) + (screenWidth >> 5)), (screenHeight >> 2) + (screenHeight >> 6) + 3 + i * ((screenHeight >> 1) + (screenHeight >> 4) + (screenHeight >> 5)));
						++j;
					}
					++i;
				}
				this.drawScorePage(GameState.scorePage);
				if (!GameState.nameEntryOpen) {
					GameState.graphics.drawImage(this.softKeyImage, 0, GameState.screenHeight - this.softKeyImage.getHeight(), 0);
				}

				if (MainCanvas.touchState == 33) {
					GameState.graphics.drawImage(this.softKeyImage, 50 + (MainCanvas.touchX - GameState.pointerX), GameState.screenHeight - this.softKeyImage.getHeight() - 50 + (MainCanvas.touchY - GameState.pointerY), 0);
					GameState.graphics.drawImage(this.alphaImage, -5, GameState.screenHeight + 5 - this.alphaImage.getHeight(), 0);
				}
				break;
			}
			case 8: {
				// Help menu labels 26 to 28, with the row in option highlighted.
				int i = 0;
				while (i < 3) {
					if (this.option == i) {
						GameState.font.drawHighlightedText(26 + i, (screenWidth >> 1) - (GameState.font.lineWidth(26 + i) >> 1), (GameState.screenHeight >> 1) + i * (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)));
					} else {
						GameState.font.drawText(26 + i, (screenWidth >> 1) - (GameState.font.lineWidth(26 + i) >> 1), (GameState.screenHeight >> 1) + i * (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)));
					}
					++i;
				}
				// Clearing pressCount on each frame here means states 10 and 11 always open with
				// their text at the top.
				this.pressCount = 0;
				// touchState 161 to 163 draw a dragged label for help row 0 to 2 in a different
				// fill colour.
				if (MainCanvas.touchState == 161) {
					GameState.graphics.setColor(255, 255, 255);
					GameState.graphics.drawRoundRect((screenWidth >> 1) - 2 - (GameState.font.lineWidth(26) >> 1) + (MainCanvas.touchX - GameState.pointerX), (GameState.screenHeight >> 1) - 55 + 0 * (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)) + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(26) + 3, 22, 10, 10);
					GameState.graphics.setColor(3564683);
					GameState.graphics.fillRoundRect((screenWidth >> 1) - 1 - (GameState.font.lineWidth(26) >> 1) + (MainCanvas.touchX - GameState.pointerX), (GameState.screenHeight >> 1) - 54 + 0 * (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)) + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(26) + 2, 21, 10, 10);

					GameState.font.drawHighlightedText(26, (screenWidth >> 1) - (GameState.font.lineWidth(26) >> 1) + (MainCanvas.touchX - GameState.pointerX), (GameState.screenHeight >> 1) - 50 + 0 * (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)) + (MainCanvas.touchY - GameState.pointerY));
				} else if (MainCanvas.touchState == 162) {
					GameState.graphics.setColor(255, 255, 255);
					GameState.graphics.drawRoundRect((screenWidth >> 1) - 2 - (GameState.font.lineWidth(27) >> 1) + (MainCanvas.touchX - GameState.pointerX), (GameState.screenHeight >> 1) - 55 + 1 * (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)) + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(27) + 3, 22, 10, 10);
					GameState.graphics.setColor(3564683);
					GameState.graphics.fillRoundRect((screenWidth >> 1) - 1 - (GameState.font.lineWidth(27) >> 1) + (MainCanvas.touchX - GameState.pointerX), (GameState.screenHeight >> 1) - 54 + 1 * (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)) + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(27) + 2, 21, 10, 10);
					GameState.font.drawHighlightedText(27, (screenWidth >> 1) - (GameState.font.lineWidth(27) >> 1) + (MainCanvas.touchX - GameState.pointerX), (GameState.screenHeight >> 1) - 50 + 1 * (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)) + (MainCanvas.touchY - GameState.pointerY));
				} else if (MainCanvas.touchState == 163) {
					GameState.graphics.setColor(255, 255, 255);
					GameState.graphics.drawRoundRect((screenWidth >> 1) - 2 - (GameState.font.lineWidth(28) >> 1) + (MainCanvas.touchX - GameState.pointerX), (GameState.screenHeight >> 1) - 55 + 2 * (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)) + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(28) + 3, 22, 10, 10);
					GameState.graphics.setColor(3564683);
					GameState.graphics.fillRoundRect((screenWidth >> 1) - 1 - (GameState.font.lineWidth(28) >> 1) + (MainCanvas.touchX - GameState.pointerX), (GameState.screenHeight >> 1) - 54 + 2 * (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)) + (MainCanvas.touchY - GameState.pointerY), GameState.font.boxWidth(28) + 2, 21, 10, 10);
					GameState.font.drawHighlightedText(28, (screenWidth >> 1) - (GameState.font.lineWidth(28) >> 1) + (MainCanvas.touchX - GameState.pointerX), (GameState.screenHeight >> 1) - 50 + 2 * (GameState.screenHeight >> 3) - ((screenHeight >> 4) + (screenHeight >> 5)) + (MainCanvas.touchY - GameState.pointerY));
				}
				GameState.graphics.drawImage(this.softKeyImage, 0, GameState.screenHeight - this.softKeyImage.getHeight(), 0);
				if (MainCanvas.touchState == 33) {
					GameState.graphics.drawImage(this.softKeyImage, 50 + (MainCanvas.touchX - GameState.pointerX), GameState.screenHeight - this.softKeyImage.getHeight() - 50 + (MainCanvas.touchY - GameState.pointerY), 0);
					GameState.graphics.drawImage(this.alphaImage, -5, GameState.screenHeight + 5 - this.alphaImage.getHeight(), 0);
				}

				break;
			}
			case 10: {
				// Text view: heading 40, the side arrows, then the bottom arrows. With pressCount
				// 0 only the down arrow shows; otherwise the up arrow shows, plus the down arrow
				// while textEnded is false. drawScrollText runs after the arrows, so they reflect
				// the previous frame's textEnded, and its new return value is what handleInput
				// reads next.
				if (this.toggled) {
					GameState.font.drawText(40, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(40) >> 1), (screenHeight >> 3) - 5);

					GameState.graphics.setColor(52428);

					GameState.graphics.fillTriangle(0, screenHeight >> 1, 9, (screenHeight >> 1) - 9, 9, (screenHeight >> 1) + 9);
					GameState.graphics.fillTriangle(screenWidth, screenHeight >> 1, screenWidth - 9, (screenHeight >> 1) - 9, screenWidth - 9, (screenHeight >> 1) + 9);

					if (this.pressCount == 0) {
						GameState.graphics.fillTriangle((screenWidth >> 1) - 9, screenHeight - (screenHeight >> 4) - 10, (screenWidth >> 1) + 9, screenHeight - (screenHeight >> 4) - 10, screenWidth >> 1, screenHeight - (screenHeight >> 4));

					} else {

						if (this.textEnded) {
							GameState.graphics.fillTriangle((screenWidth >> 1) + 10, screenHeight - (screenHeight >> 4), (screenWidth >> 1) + 30, screenHeight - (screenHeight >> 4), (screenWidth >> 1) + 20, screenHeight - (screenHeight >> 4) - 10);
						} else {
							GameState.graphics.fillTriangle((screenWidth >> 1) + 10, screenHeight - (screenHeight >> 4), (screenWidth >> 1) + 30, screenHeight - (screenHeight >> 4), (screenWidth >> 1) + 20, screenHeight - (screenHeight >> 4) - 10);
							GameState.graphics.fillTriangle((screenWidth >> 1) - 30, screenHeight - (screenHeight >> 4) - 10, (screenWidth >> 1) - 10, screenHeight - (screenHeight >> 4) - 10, (screenWidth >> 1) - 20, screenHeight - (screenHeight >> 4));
						}
					}
					this.textEnded = GameState.font.drawScrollText(31, 16, (screenHeight >> 3) + (screenHeight >> 4) + 10, screenHeight - (screenHeight >> 2), this.pressCount);
				} else {
					GameState.graphics.setColor(52428);
					GameState.graphics.fillTriangle(0, screenHeight >> 1, 9, (screenHeight >> 1) - 9, 9, (screenHeight >> 1) + 9);
					GameState.graphics.fillTriangle(screenWidth, screenHeight >> 1, screenWidth - 9, (screenHeight >> 1) - 9, screenWidth - 9, (screenHeight >> 1) + 9);

					GameState.font.drawText(41, (GameState.screenWidth >> 1) - (GameState.font.lineWidth(41) >> 1), (screenHeight >> 3) - 5);

					GameState.graphics.setColor(52428);
					// Illustrated view under heading 41. Page 1 shows only the down arrow. Page 2
					// lists glyphs 42 to 47 with a marker glyph before each and shows both arrows.
					// Page 3 lists 54 and 48 to 51 with markers and only the up arrow. On a
					// 240-pixel screen the text column starts at x 80 + 60 + 15 = 155 and the
					// markers at 125; update draws the 3D models for each page.
					switch (this.page) {
						case 1: {
							GameState.graphics.fillTriangle((screenWidth >> 1) - 9, screenHeight - (screenHeight >> 4) - 10, (screenWidth >> 1) + 9, screenHeight - (screenHeight >> 4) - 10, screenWidth >> 1, screenHeight - (screenHeight >> 4));

							GameState.graphics.setColor(16711680);
							break;
						}
						case 3: {
							GameState.graphics.fillTriangle(screenWidth >> 1, screenHeight - (screenHeight >> 4), (screenWidth >> 1) + 20, screenHeight - (screenHeight >> 4), (screenWidth >> 1) + 10, screenHeight - (screenHeight >> 4) - 10);
							GameState.font.drawHighlightedText(54, 80 + (screenWidth >> 2) + (screenWidth >> 4), screenHeight >> 2);
							GameState.font.drawHighlightedText(48, 80 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 2) + (screenHeight >> 3) + (screenHeight >> 6));
							GameState.font.drawHighlightedText(49, 80 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 6) + 1);
							GameState.font.drawHighlightedText(50, 80 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 3) + (screenHeight >> 6) + (screenHeight >> 7));
							GameState.font.drawHighlightedText(51, 80 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 2) + (screenHeight >> 5));

							GameState.font.drawHighlightedChar((byte) 13, 50 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 2));
							GameState.font.drawHighlightedChar((byte) 13, 50 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 2) + (screenHeight >> 3) + (screenHeight >> 6));
							GameState.font.drawHighlightedChar((byte) 13, 50 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 6) + 1);
							GameState.font.drawHighlightedChar((byte) 13, 50 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 3) + (screenHeight >> 6) + (screenHeight >> 7));
							GameState.font.drawHighlightedChar((byte) 13, 50 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 2) + (screenHeight >> 5));

							break;
						}
						case 2: {
							GameState.font.drawHighlightedChar((byte) 13, 50 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 2) + 2);
							GameState.font.drawHighlightedChar((byte) 13, 50 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5));
							GameState.font.drawHighlightedChar((byte) 13, 50 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) - (screenHeight >> 4));
							GameState.font.drawHighlightedChar((byte) 13, 50 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 5) + (screenHeight >> 6));
							GameState.font.drawHighlightedChar((byte) 13, 50 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 3) + (screenHeight >> 5));
							GameState.font.drawHighlightedChar((byte) 13, 50 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 2));

							GameState.font.drawHighlightedText(42, 80 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 2) + 2);
							GameState.font.drawHighlightedText(43, 80 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 2) + (screenHeight >> 4) + (screenHeight >> 5));
							GameState.font.drawHighlightedText(44, 80 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) - (screenHeight >> 4));
							GameState.font.drawHighlightedText(45, 80 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 5) + (screenHeight >> 6));
							GameState.font.drawHighlightedText(46, 80 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 3) + (screenHeight >> 5));
							GameState.font.drawHighlightedText(47, 80 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 2));

							GameState.graphics.fillTriangle((screenWidth >> 1) + 10, screenHeight - (screenHeight >> 4), (screenWidth >> 1) + 30, screenHeight - (screenHeight >> 4), (screenWidth >> 1) + 20, screenHeight - (screenHeight >> 4) - 10);
							GameState.graphics.fillTriangle((screenWidth >> 1) - 30, screenHeight - (screenHeight >> 4) - 10, (screenWidth >> 1) - 10, screenHeight - (screenHeight >> 4) - 10, (screenWidth >> 1) - 20, screenHeight - (screenHeight >> 4));
						}
					}
				}
				// The two small arrows beside the heading are placed from the width of text 41 in
				// both views.
				GameState.graphics.setColor(11497728);
				// two triangle keys
				GameState.graphics.fillTriangle((screenWidth >> 1) - (GameState.font.lineWidth(41) >> 1) - 3, (screenHeight >> 3) - 5, (screenWidth >> 1) - (GameState.font.lineWidth(41) >> 1) - 3, (screenHeight >> 3) + 5, (screenWidth >> 1) - (GameState.font.lineWidth(41) >> 1) - 13, (screenHeight >> 3));
				GameState.graphics.fillTriangle((screenWidth >> 1) + (GameState.font.lineWidth(41) >> 1) + 3, (screenHeight >> 3) - 5, (screenWidth >> 1) + (GameState.font.lineWidth(41) >> 1) + 3, (screenHeight >> 3) + 5, (screenWidth >> 1) + (GameState.font.lineWidth(41) >> 1) + 13, (screenHeight >> 3));

				GameState.graphics.drawImage(this.softKeyImage, 0, GameState.screenHeight - this.softKeyImage.getHeight(), 0);
				if (MainCanvas.touchState == 33) {
					GameState.graphics.drawImage(this.softKeyImage, 50 + (MainCanvas.touchX - GameState.pointerX), GameState.screenHeight - this.softKeyImage.getHeight() - 50 + (MainCanvas.touchY - GameState.pointerY), 0);
					GameState.graphics.drawImage(this.alphaImage, -5, GameState.screenHeight + 5 - this.alphaImage.getHeight(), 0);
				}

				break;
			}
			case 11: {
				// Second help view: banner with heading 27, then text 6 scrolled by pressCount
				// from h/2 - 50 down to near the bottom, with 30 as the last argument. The
				// returned end flag is stored for handleInput.
				GameState.graphics.drawImage(this.stripImage, (GameState.screenWidth >> 1) - (this.stripImage.getWidth() >> 1), (GameState.screenHeight >> 3) + (GameState.screenHeight >> 4) - 8, 0);

				GameState.font.drawText(27, (GameState.screenWidth >> 1) - (GameState.font.boxWidth(27) >> 1), (GameState.screenHeight >> 3) + (GameState.screenHeight >> 4) + 2);

				this.textEnded = GameState.font.drawScrollTextSpaced(6, 16, (GameState.screenHeight >> 1) - 50, screenHeight - (screenHeight >> 5), this.pressCount, 30);

				GameState.graphics.setColor(52428);

				GameState.graphics.drawImage(this.softKeyImage, 0, GameState.screenHeight - this.softKeyImage.getHeight(), 0);
				if (MainCanvas.touchState == 33) {
					GameState.graphics.drawImage(this.softKeyImage, 50 + (MainCanvas.touchX - GameState.pointerX), GameState.screenHeight - this.softKeyImage.getHeight() - 50 + (MainCanvas.touchY - GameState.pointerY), 0);
					GameState.graphics.drawImage(this.alphaImage, -5, GameState.screenHeight + 5 - this.alphaImage.getHeight(), 0);
				}
				break;
			}
			case 12: {
				GameState.font.drawText(9, (screenWidth >> 1) - (GameState.font.lineWidth(9) >> 1), (screenHeight >> 1) - 50);
				GameState.font.drawText(10, (screenWidth >> 1) - (GameState.font.lineWidth(10) >> 1), (screenHeight >> 1) - 34);
				GameState.font.drawText(11, (screenWidth >> 1) - (GameState.font.lineWidth(11) >> 1), (screenHeight >> 1) - 12);
				GameState.font.drawText(12, (screenWidth >> 1) - (GameState.font.lineWidth(12) >> 1), (screenHeight >> 1) + 4);

				if (screenWidth > GameState.font.lineWidth(13)) {
					GameState.font.drawText(13, (screenWidth >> 1) - (GameState.font.lineWidth(13) >> 1), (screenHeight >> 1) + 26);
					GameState.font.drawText(14, (screenWidth >> 1) - (GameState.font.lineWidth(14) >> 1), (screenHeight >> 1) + 42);
					GameState.font.drawText(15, (screenWidth >> 1) - (GameState.font.lineWidth(15) >> 1), (screenHeight >> 1) + 58);
				} else {
					GameState.font.drawWrapped(13, 5, (screenHeight >> 1) + 26);
					GameState.font.drawText(14, (screenWidth >> 1) - (GameState.font.lineWidth(14) >> 1), (screenHeight >> 1) + 58);
					GameState.font.drawText(15, (screenWidth >> 1) - (GameState.font.lineWidth(15) >> 1), (screenHeight >> 1) + 74);
				}
				GameState.graphics.drawImage(this.softKeyImage, 0, GameState.screenHeight - this.softKeyImage.getHeight(), 0);
				if (MainCanvas.touchState == 33) {
					GameState.graphics.drawImage(this.softKeyImage, 50 + (MainCanvas.touchX - GameState.pointerX), GameState.screenHeight - this.softKeyImage.getHeight() - 50 + (MainCanvas.touchY - GameState.pointerY), 0);
					GameState.graphics.drawImage(this.alphaImage, -5, GameState.screenHeight + 5 - this.alphaImage.getHeight(), 0);
				}
				break;
			}
			case 13: {
				// Overwrite prompt: text 52 is wrapped and placed so its bottom edge is at the
				// vertical centre, with the no key on the left and yes on the right.
				GameState.font.drawWrapped(52, 15, (GameState.screenHeight >> 1) - GameState.font.wrappedHeight(52, 15));
				GameState.graphics.drawImage(this.yesImage, GameState.screenWidth - this.yesImage.getWidth(), GameState.screenHeight - this.yesImage.getHeight(), 0);
				GameState.graphics.drawImage(this.noImage, 0, GameState.screenHeight - this.noImage.getHeight(), 0);

				if (MainCanvas.touchState == 32) {
					GameState.graphics.drawImage(this.yesImage, GameState.screenWidth - this.yesImage.getWidth() - 50 + (MainCanvas.touchX - GameState.pointerX), GameState.screenHeight - this.yesImage.getHeight() - 50 + (MainCanvas.touchY - GameState.pointerY), 0);
					GameState.graphics.drawImage(this.alphaImage, GameState.screenWidth + 5 - this.alphaImage.getWidth(), GameState.screenHeight + 5 - this.alphaImage.getHeight(), 0);

				} else if (MainCanvas.touchState == 33) {
					GameState.graphics.drawImage(this.softKeyImage, 50 + (MainCanvas.touchX - GameState.pointerX), GameState.screenHeight - this.softKeyImage.getHeight() - 50 + (MainCanvas.touchY - GameState.pointerY), 0);
					GameState.graphics.drawImage(this.alphaImage, -5, GameState.screenHeight + 5 - this.alphaImage.getHeight(), 0);
				}
				break;
			}
		}
		// Exit runs after this frame's drawing. Besides release, the shared bonus nodes in
		// GameState are cleared before the game loop is stopped.
		if (this.exitRequested) {
			this.release();
			int i = 0;
			while (i < GameState.bonuses.length) {
				GameState.bonuses[i] = null;
				++i;
			}
			MainCanvas.midlet.stopGameLoop();
		}
	}

	/**
	 * Draws the 3D layer. Graphics3D is bound to the shared Graphics and cleared with the
	 * background, which brings the colour and the scrolling picture; then the nodes for the
	 * current state are rendered. The finally block releases the target on every path, including
	 * the early return after an exception, because a bound Graphics3D must be released before the
	 * Graphics is used again.
	 */
	public final void update() {
		try {
			GameState.graphics3D.bindTarget(GameState.graphics);
			GameState.graphics3D.clear(GameState.background);

			// While started, the main menu scene is drawn: side balls, title, bonuses 1 to 5, the
			// enemy and the five menu balls.
			if (MenuScreen.started) {
				this.leftBall.render();
				this.rightBall.render();

				this.title.render();

				int i = 1;
				while (i < 6) {
					GameState.bonuses[i].render();
					++i;
				}
				this.enemy.render();

				i = 0;
				while (i < 5) {
					this.ballNodes[i].render();
					++i;
				}
			}
			switch (GameState.menuState) {
				case 5: {
					this.ball.render();
					// The marker spins after it is drawn, so the new angle shows on the next
					// frame; the amount follows deltaTime.
					this.ball.rotate(GameState.deltaTime * 300.0F, 1.0F, 1.0F, 1.0F);
					break;
				}
				case 6: {
					this.ball.rotate(GameState.deltaTime * 300.0F, 1.0F, 1.0F, 1.0F);
					this.ballNodes[1].render();
					this.leftBall.render();
					this.rightBall.render();
					this.ball.render();
					break;
				}
				case 7: {
					// High scores draw ball 2 and its side balls only; the marker ball is not
					// shown.
					this.ballNodes[2].render();
					this.leftBall.render();
					this.rightBall.render();
					break;
				}
				case 8: {
					this.ball.render();
					this.ballNodes[3].render();
					this.leftBall.render();
					this.rightBall.render();
					this.ball.rotate(GameState.deltaTime * 300.0F, 1.0F, 1.0F, 1.0F);
					break;
				}
				case 10: {
					// Page 1 of the illustrated view plays the plane's animation between 7601 and
					// 8600, restarting at 7601 whenever the time leaves that range. Time advances
					// by the full frameTime.
					if (!this.toggled && this.page == 1 && this.option == 0) {
						this.plane.animTime += GameState.frameTime;
						if (this.plane.animTime >= 8600 || this.plane.animTime <= 7601) {
							this.plane.animTime = 7601;
						}
						this.plane.animateAndRender(this.plane.animTime);
					} else if (!this.toggled && this.page == 2 && this.option == 0) {
						GameState.bonuses[1].rotate(GameState.deltaTime * 300.0F, 0.0F, -1.0F, 0.0F);
						GameState.bonuses[3].rotate(GameState.deltaTime * 300.0F, 0.0F, -1.0F, 0.0F);
						GameState.bonuses[5].rotate(GameState.deltaTime * 300.0F, 0.0F, -1.0F, 0.0F);

						GameState.bonuses[0].rotate(GameState.deltaTime * 300.0F, 0.0F, 1.0F, 0.0F);
						GameState.bonuses[2].rotate(GameState.deltaTime * 300.0F, 0.0F, 1.0F, 0.0F);
						GameState.bonuses[4].rotate(GameState.deltaTime * 300.0F, 0.0F, 1.0F, 0.0F);

						int i = 0;
						while (i < 6) {
							GameState.bonuses[i].render();
							++i;
						}

					} else if (!this.toggled && this.page == 3 && this.option == 0) {
						// Page 3 draws the model column built in the constructor, together with
						// the enemy, and spins each about its own axis.
						this.hardBall.render();
						this.orbit.render();
						this.crusher.render();
						this.enemy.render();
						this.spareBall.render();
						this.spareBall.rotate(GameState.deltaTime * 300.0F, 0.0F, 0.0F, 1.0F);
						this.hardBall.rotate(GameState.deltaTime * 300.0F, 1.0F, 1.0F, 0.0F);
						this.orbit.rotate(GameState.deltaTime * 300.0F, 1.0F, 1.0F, 1.0F);
						this.crusher.rotate(GameState.deltaTime * 300.0F, 0.0F, 1.0F, 0.0F);
						this.enemy.rotate(GameState.deltaTime * 300.0F, 0.0F, 1.0F, 0.0F);
					}
					break;
				}
			}
		}
		catch (Exception e) {
			// The error is printed, and the finally block still releases the target.
			e.printStackTrace();
			return;
		}
		finally {
			GameState.graphics3D.releaseTarget();
		}
	}

	/**
	 * After release, handleInput, render and update all dereference these fields, so release must only
	 * run just before leaving this screen.
	 */
	private void release() {
		// The static fields, alphaImage and the objects held by GameState are left as they are.
		this.rightBall = null;
		this.leftBall = null;
		this.ball = null;
		this.hardBall = null;
		this.title = null;
		this.stripImage = null;
		this.enemy = null;
		this.background = null;
		this.crusher = null;

		this.orbit = null;

		this.plane = null;

		this.nameEntryPanel = null;

		this.yesImage = null;
		this.noImage = null;
		this.softKeyImage = null;

		this.spareBall = null;
		this.ballNodes = null;
	}

	/**
	 * Scales a value by the screen's aspect ratio relative to a 3:4 portrait: units * width /
	 * height / 0.75. On 240 by 320 the factor is 1, so 6.19 stays 6.19; on 176 by 208 it is about
	 * 1.13.
	 */
	private float toPixelsX(float units) {
		return units * this.screenWidth / this.screenHeight / 0.75F;
	}

	/**
	 * Same formula as toPixelsX; the two are used together when placing the marker and the help
	 * columns.
	 */
	private float toPixelsY(float units) {
		return units * this.screenWidth / this.screenHeight / 0.75F;
	}

	/**
	 * Puts the five menu balls back on their rows (y = 3 - 2.5 * i). The ball at index n moves
	 * forward to depth -15.7, with the side balls 5 units either side at its height, and the rest
	 * go back to -16.5. Example: n = 2 puts ball 2 at y -2 with a side ball on each side. An n
	 * outside 0 to 4 pushes every ball back and leaves the side balls where they were.
	 */
	private void arrangeBalls(int n) {
		for (int i = 0; i < 5; ++i) {
			if (i == n) {
				this.ballNodes[i].setPosition(this.ballNodes[i].getX(), 3.0F - i * 2.5F, -15.7F);
				this.leftBall.setPosition(this.ballNodes[i].getX() - 5.0F, this.ballNodes[i].getY(), -15.7F);
				this.rightBall.setPosition(this.ballNodes[i].getX() + 5.0F, this.ballNodes[i].getY(), -15.7F);
			} else {
				this.ballNodes[i].setPosition(this.ballNodes[i].getX(), 3.0F - i * 2.5F, -16.5F);
			}
		}
	}

	/**
	 * Halves with integer division before scaling by width over height, so an odd input loses the
	 * half. On a 240 by 320 screen, 25 gives 12 * 240 / 320 = 9.0 and 14 gives 7 * 0.75 = 5.25.
	 */
	private float unitsToScreen(int units) {
		return (float) (units / 2) * this.screenWidth / this.screenHeight;
	}

	/**
	 * Draws the six entries of one page, starting at pageIndex * 6, so page 3 covers 18 to 23.
	 * Rows are h/16 apart from h/2 - h/8, which is 120, 140 and so on up to 220 on a 320-pixel
	 * screen. Name characters are 9 pixels apart from x w/8 + 20, and the entry at
	 * GameState.insertIndex gets no name drawn. Scores come from the same index in saveStore.
	 */
	private void drawScorePage(int pageIndex) {
		int y = 0;
		int i = pageIndex * 6;
		while (i < pageIndex * 6 + 6) {
			// draw each item from the 6 items in each page
			for (int j = 0; j < GameState.saveStore.names[i].length; ++j) {
				if (i != GameState.insertIndex) {
					GameState.font.drawChar(GameState.saveStore.names[i][j], (GameState.screenWidth >> 3) + j * 9 + 20, (GameState.screenHeight >> 1) - (GameState.screenHeight >> 3) + y * (screenHeight >> 4));
				}
			}
			// an empty entry gets a row of placeholder characters instead of a value
			if (GameState.saveStore.scores[i] == 0) {
				for (int j = 0; j < 6; ++j) {
					GameState.font.drawChar((byte) 13, (GameState.screenWidth >> 1) + (GameState.screenWidth >> 3) + j * 9 + 20, (GameState.screenHeight >> 1) - (GameState.screenHeight >> 3) + y * (screenHeight >> 4));
				}
			} else {
				// On a 240-pixel screen, non-zero scores are drawn at x 120 + 60 + 20 = 200, while
				// the placeholders start at 170.
				GameState.font.drawNumber(GameState.saveStore.scores[i], (GameState.screenWidth >> 1) + (GameState.screenWidth >> 2) + 20, (GameState.screenHeight >> 1) - (GameState.screenHeight >> 3) + y * (screenHeight >> 4));
			}
			++y;
			++i;
		}
	}

	/**
	 * Sum of frameTime while the options state is drawn.
	 */
	private int timeTaken = 0;
	/**
	 * Set by render from the last scroll-text draw in states 10 and 11. True means the end of the
	 * text is shown, and handleInput then stops adding to pressCount.
	 */
	private boolean textEnded;
	/**
	 * Distance the marker ball sits left of centre, set once in the constructor from the screen
	 * aspect.
	 */
	private float offsetX;
	/**
	 * Shared flag for the top-level menu. While true, handleInput runs the tap tests on the balls,
	 * the title and bonus animation, and the orbit and hit-box updates, and update draws the main
	 * scene. Opening a submenu clears it, and the back key sets it again.
	 */
	public static boolean started = false;
	/**
	 * Four ints per menu ball, 20 in all: box k uses entries 4k to 4k + 3. They are filled only
	 * while started.
	 */
	public static int[] hitBoxes = new int[20];

	/**
	 * Set by the right soft key in the exit prompt and handled at the end of render.
	 */
	private boolean exitRequested;
	/**
	 * Five menu balls; index i is top-level item i, and its submenu state is i + 5.
	 */
	private SceneNode[] ballNodes = new SceneNode[5];
	private SceneNode leftBall = null;
	private SceneNode rightBall = null;
	private SceneNode enemy = null;
	private SceneNode title = null;
	/**
	 * Marker ball shown beside the current row in states 5, 6 and 8.
	 */
	private SceneNode ball;
	private SceneNode spareBall = null;
	private SceneNode crusher = null;
	private SceneNode orbit = null;
	private SceneNode hardBall = null;
	private SceneNode plane = null;
	private NameEntryPanel nameEntryPanel = null;

	private int scrollX = GameState.screenWidth;
	/**
	 * Top-left of the slider column: menuX is set in the constructor, and render recomputes menuY
	 * in state 6.
	 */
	private static int menuX;
	private static int menuY;
	/**
	 * Help row chosen in state 8 (0 to 2); the state 10 navigation and the back handler read it.
	 */
	private byte option = 0;
	/**
	 * Options row 0 to 3 under the pointer, highlighted by render.
	 */
	private byte selected = 0;
	/**
	 * Scroll position passed to the scroll-text draws. The down arrows raise it, the up arrows
	 * lower it but not below 0, and it is reset to 0 while the help menu is shown.
	 */
	private int pressCount = 0;
	private float angle = 0;
	/**
	 * Illustrated help page, 1 to 3, used while toggled is false.
	 */
	private byte page = 1;
	/**
	 * In state 10, true shows the scrolling text view and false the illustrated pages; it is
	 * cleared on the way back to the help menu.
	 */
	private boolean toggled = false;
	/**
	 * Set when a game should start; the start block in handleInput acts on it and leaves the
	 * screen.
	 */
	private boolean startGame = false;
	/**
	 * handleInput does nothing while this is false; it starts true.
	 */
	private boolean active = true;
}
