/**
 * Adds the exit tile: a ball that wanders the sea in straight runs. Its part of the sea is never
 * filled (steer), it takes bonuses (checkBlocks), and touching it costs a life (checkGoalW).
 */
public class HardLevel extends EasyLevel {

	public HardLevel(float[] matrix, SceneNode node, int a, int b, int c) {
		super(matrix, node, a, b, c);

		exitTile = new Ball(AssetLoader.load("/Orbit.m3g"));
		exitTile.setPosition(0.0f, 3.0f, 0.0f);

		// The first level's tutorial panel shows it, and GameScreen then puts it back here.
		if (GameState.subLevel == 0) {
			GameState.menuNode = exitTile;
		}
	}

	protected void update() {
		super.update();

		if (exitTile != null) {
			// A new direction every second, and at once when a step is taken back: a step onto a
			// wall, or from free sea onto the trail, which turns to wall when it closes.
			stepTimer += GameState.frameTime;
			if (stepTimer > 1000) {
				stepTimer = 0;
				chooseWander();
			}

			byte here = GameState.grid[(int) (exitTile.getZ() + GameState.offsetZ)][(int) (exitTile.getX() + GameState.offsetX)];
			exitTile.translate(spinX, 0.0f, spinY);
			byte next = GameState.grid[(int) (exitTile.getZ() + GameState.offsetZ)][(int) (exitTile.getX() + GameState.offsetX)];
			if (next == 1 || (next == 2 && here == 0)) {
				exitTile.translate(-spinX, 0.0f, -spinY);
				chooseWander();
			}

			if (!GameState.fallRequest && !GameState.goalReached) {
				checkGoalW();
			}
			checkBlocks();
		}
	}

	protected void render() {
		super.render();

		if (exitTile != null) {
			exitTile.render();
		}
	}
}
