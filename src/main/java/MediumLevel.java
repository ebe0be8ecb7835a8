/**
 * Adds the crusher: it sweeps the board from the far edge towards the player, and
 * coming within 2 units of it costs a life (checkCrusher).
 */
public class MediumLevel extends EasyLevel {

	public MediumLevel(float[] matrix, SceneNode node, int numPegs, int numRollers, int extraSpeed) {
		super(matrix, node, numPegs, numRollers, extraSpeed);

		crusher = new SceneNode(AssetLoader.load("/Crusher.m3g"));
		crusher.setPosition(0.0f, 3.0f, -18.0f);

		// The first level's tutorial panel shows it, and GameScreen then parks it back here.
		if (GameState.subLevel == 0) {
			GameState.demoNode = crusher;
		}
	}

	protected void update() {
		super.update();

		// 2 units per second. Once across, it starts again over a random column.
		crusher.translate(0.0f, 0.0f, 2.0f * GameState.deltaTime);
		if (crusher.getZ() > 18.0f) {
			// nextInt(32) - 15.5 gives x from -15.5 to 15.5 in whole steps, one of 32 columns.
			crusher.setPosition(GameState.random.nextInt(32) - 15.5f, 3.0f, -18.0f);
		}

		// After game over or the goal, the crusher keeps moving but costs no lives.
		if (!GameState.gameOver && !GameState.goalReached) {
			checkCrusher();
		}
	}

	protected void render() {
		super.render();
		crusher.render();
	}
}
