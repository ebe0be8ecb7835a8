/**
 * A 3D vector for the camera paths in GameScreen and the peg roll in MazeBall.
 */
public class Vector3 {

	public float x, y, z;

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Returns this minus o as a new vector; neither operand changes.
	 */
	public Vector3 minus(Vector3 o) {
		return new Vector3(x - o.x, y - o.y, z - o.z);
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Scales this vector to length 1 in place. A zero vector is left as it is.
	 */
	public void normalize() {
		// Example: (3, 0, 4) has length 5 and becomes (0.6, 0, 0.8).
		float l = length();
		if (l != 0.0f) {
			x /= l;
			y /= l;
			z /= l;
		}
	}

	public void scale(float s) {
		x *= s;
		y *= s;
		z *= s;
	}

	/**
	 * Returns this vector times s as a new vector; this one does not change.
	 */
	public Vector3 scaled(float s) {
		return new Vector3(x * s, y * s, z * s);
	}

	public void add(Vector3 o) {
		x += o.x;
		y += o.y;
		z += o.z;
	}

	public static float dot(Vector3 a, Vector3 b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	/**
	 * The angle between a and b in radians, 0 to pi, without a sign: atan2 of the length of the
	 * cross product and the dot product.
	 */
	public static float angle(Vector3 a, Vector3 b) {
		// Inputs need not be unit length, since the cross length and the dot both scale by |a|
		// |b|. Example: a = (1, 0, 0) and b = (0, 1, 0) give cross (0, 0, 1) and dot 0, so the
		// angle is pi / 2.
		float cx = a.y * b.z - a.z * b.y;
		float cy = a.z * b.x - a.x * b.z;
		float cz = a.x * b.y - a.y * b.x;
		return (float) ImageFont.atan2(Math.sqrt(cx * cx + cy * cy + cz * cz), dot(a, b));
	}
}
