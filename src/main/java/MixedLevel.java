/**
 * The fourth mode mixes the others: its levels 0, 3, 4, 7, 8, 11, 12, 15, 16 and 19 have the
 * wanderer, the ones steer fills around it on.
 */
public class MixedLevel extends HardLevel {

	public MixedLevel(float[] matrix, SceneNode node, int numPegs, int numRollers, int extraSpeed) {
		super(matrix, node, numPegs, numRollers, extraSpeed);

		// Sublevels whose remainder modulo 4 is 1 or 2 lose the wanderer; remainders 0 and 3 keep
		// it.
		if (GameState.subLevel % 4 == 1 || GameState.subLevel % 4 == 2) {
			wanderer = null;
		}
	}
}
