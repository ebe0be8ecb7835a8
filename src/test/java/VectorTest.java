import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VectorTest {
	/**
	 * The fall and finish views turn the camera by angle() times the frame time, read as degrees:
	 * only the angle without sign, in radians, brings the camera round to face the board.
	 */
	@Test
	public void angleIsUnsignedRadians() {
		Vector3 x = new Vector3(1, 0, 0);
		assertEquals(Math.PI / 2, Vector3.angle(x, new Vector3(0, 0, 1)), 1e-4);
		// The sign of z does not change the result, so the angle is unsigned.
		assertEquals(Math.PI / 2, Vector3.angle(x, new Vector3(0, 0, -1)), 1e-4);
		// The vector (-1, 0, -1) lies 135 degrees from x, which is 3π/4.
		assertEquals(3 * Math.PI / 4, Vector3.angle(x, new Vector3(-1, 0, -1)), 1e-4);
		// The length of the second vector does not change the angle.
		assertEquals(Math.PI, Vector3.angle(x, new Vector3(-2, 0, 0)), 1e-4);
		assertEquals(0, Vector3.angle(x, new Vector3(3, 0, 0)), 1e-4);
	}

	/** The camera paths subtract from vectors they go on using, and normalize in place before scaling. */
	@Test
	public void minusKeepsItsOperandsAndNormalizeIsInPlace() {
		Vector3 a = new Vector3(3, 4, 12);
		Vector3 b = new Vector3(1, 1, 1);
		Vector3 d = a.minus(b);
		assertEquals(2, d.x, 0);
		assertEquals(3, d.y, 0);
		assertEquals(11, d.z, 0);
		assertEquals(3, a.x, 0);
		assertEquals(1, b.x, 0);
		a.normalize();
		assertEquals(1, a.length(), 1e-6);
		// The vector (3, 4, 12) has length 13, so z becomes 12/13.
		assertEquals(12 / 13f, a.z, 1e-6);
	}
}
