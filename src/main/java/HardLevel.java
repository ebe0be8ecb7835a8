/**
 * Adds the wanderer: a ball that wanders the sea in straight runs. Its part of the sea is never
 * filled (steer), it takes bonuses (checkWandererBonuses), and touching it costs a life
 * (checkWanderer).
 */
public class HardLevel extends EasyLevel {

	public HardLevel(float[] matrix, SceneNode node, int numPegs, int numRollers, int extraSpeed) {
		super(matrix, node, numPegs, numRollers, extraSpeed);

		wanderer = new Ball(AssetLoader.load("/Orbit.m3g"));
		// World origin, which is cell 17, 17.
		wanderer.setPosition(0.0f, 3.0f, 0.0f);

		// The first level's tutorial panel shows it, and GameScreen then puts it back here.
		if (GameState.subLevel == 0) {
			GameState.demoNode = wanderer;
		}
	}

	protected void update() {
		super.update();

		if (wanderer != null) {
			// A new direction every second, and at once when a step is taken back: a step onto a
			// wall, or from free sea onto the trail, which turns to wall when it closes.
			stepTimer += GameState.frameTime;
			if (stepTimer > 1000) {
				stepTimer = 0;
				chooseWander();
			}

			// Read before the step, so it is compared with the cell the step lands on.
			byte here = GameState.grid[(int) (wanderer.getZ() + GameState.offsetZ)][(int) (wanderer.getX() + GameState.offsetX)];
			wanderer.translate(wanderX, 0.0f, wanderZ);
			byte next = GameState.grid[(int) (wanderer.getZ() + GameState.offsetZ)][(int) (wanderer.getX() + GameState.offsetX)];
			if (next == 1 || (next == 2 && here == 0)) {
				// The step is undone, so the wanderer never stays on a wall cell.
				wanderer.translate(-wanderX, 0.0f, -wanderZ);
				chooseWander();
			}

			// After the game ends it can no longer cost a life, but it still takes bonuses.
			if (!GameState.gameOver && !GameState.goalReached) {
				checkWanderer();
			}
			checkWandererBonuses();
		}
	}

	protected void render() {
		super.render();

		if (wanderer != null) {
			wanderer.render();
		}
	}
}
