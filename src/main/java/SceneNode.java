/*
 * Wraps an M3G Node in a 16-float row-major matrix that starts as the identity and that every
 * transform method edits. render and animateAndRender load the matrix into one Transform shared by
 * all instances and draw the node through GameState.graphics3D. Translation sits in elements 3, 7
 * and 11, which setPosition, translate and the getters touch directly. scale, rotate and
 * translateY go through the shared Transform's post-multiply calls and copy the result back.
 * Because that Transform is static, these calls must not overlap across threads.
 */
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

public class SceneNode {

	protected float[]       matrix              = new float[16];
	/**
	 * Scratch space for every instance. Each method first loads it from its own matrix, so what
	 * another node left in it never matters.
	 */
	private static Transform transform          = new Transform ();
	protected Node 			node 				= null;
	/**
	 * Accumulated animation time in the same units as GameState.frameTime, clamped by
	 * animateAndRender.
	 */
	int						animTime			= 0;

	public SceneNode (Node objNode) {
		this.node = objNode;
		// Sets the diagonal, giving the identity matrix; all other entries start at 0.
		this.matrix[0]  = 1.0f;
		this.matrix[5]  = 1.0f;
		this.matrix[10] = 1.0f;
		this.matrix[15] = 1.0f;
	}

	public SceneNode () {
		this.matrix[0]  = 1.0f;
		this.matrix[5]  = 1.0f;
		this.matrix[10] = 1.0f;
		this.matrix[15] = 1.0f;
	}

	public final void render () {
		try {
			transform.set (this.matrix);
			GameState.graphics3D.render (this.node, transform);
		} catch (Exception e) {
			System.out.println ("Render Exception " + e);
		}
	}

	public final void animateAndRender (int forwardTime) {
		// In TitleScreen state 2 the time grows by three frameTimes, two here and one on the next
		// line. For example, a frameTime of 40 adds 120.
		if(TitleScreen.state == 2) this.animTime += (GameState.frameTime << 1);
		this.animTime += GameState.frameTime;
		// The clamp holds the animation on its frame at forwardTime instead of running past it.
		if(this.animTime > forwardTime) this.animTime = forwardTime;
		try {
			this.node.animate (this.animTime);
			transform.set (this.matrix);
			GameState.graphics3D.render (this.node, transform);
		} catch (Exception e) {
			System.out.println ("Render Exception " + e);
		}
	}

	public final void scale (float scale_x, float scale_y, float scale_z) {
		transform.set (this.matrix);
		// postScale multiplies on the right, so the scale acts in the node's local axes, under its
		// existing rotation and translation.
		transform.postScale (scale_x, scale_y, scale_z);
		transform.get (this.matrix);
	}

	public final void setScale (float scale_x, float scale_y, float scale_z) {
		this.matrix[0]  = scale_x;
		this.matrix[5]  = 1;
		this.matrix[10] = scale_z;
	}

	public final void rotate (float angle, float rot_x, float rot_y, float rot_z) {
		transform.set (this.matrix);
		// Also post-multiplied, so the node turns about its own local axis. M3G takes the angle in
		// degrees.
		transform.postRotate (angle, rot_x, rot_y, rot_z);
		transform.get (this.matrix);
	}

	public final void translateY (float translate_x, float translate_y, float translate_z)
	{
		transform.set (this.matrix);
		// Only translate_y is applied, along the node's local y axis.
		transform.postTranslate (0, translate_y, 0);
		transform.get (this.matrix);
	}

	public final void setPosition (float pos_x, float pos_y, float pos_z) {
		// Overwrites only the translation column, keeping rotation and scale.
		this.matrix[3]  = pos_x;
		this.matrix[7]  = pos_y;
		this.matrix[11] = pos_z;
	}

	public final void translate (float diff_x, float diff_y, float diff_z) {
		// Adds in world axes, unlike translateY, which moves along the node's rotated local axis.
		this.matrix[3]  += diff_x;
		this.matrix[7]  += diff_y;
		this.matrix[11] += diff_z;
	}

	public final float getX () {
		return this.matrix[3];
	}

	public final float getY () {
		return this.matrix[7];
	}

	public final float getZ () {
		return this.matrix[11];
	}

	/**
	 * Restores the upper-left 3×3 to identity, dropping rotation and scale but keeping the
	 * position in elements 3, 7 and 11.
	 */
	public final void reset() {
		this.matrix[0]  = 1.0f;
		this.matrix[5]  = 1.0f;
		this.matrix[10] = 1.0f;
		this.matrix[1]  = 0.0f;
		this.matrix[2]  = 0.0f;
		this.matrix[4]  = 0.0f;
		this.matrix[6]  = 0.0f;
		this.matrix[8]  = 0.0f;
		this.matrix[9]  = 0.0f;
	}

	public final float[] getMatrix() {
		// Returns the live array, so a caller's edits change the node's next render directly.
		return matrix;
	}

	public final void setTransform (Transform trans) {
		transform.set (trans);
		transform.get (this.matrix);
	}

	// Camera: the target's x and y are taken as 0, only target_z is used
	public final void lookAt (float target_x, float target_y, float target_z) {

		float up_x, up_y, up_z, right_x, right_y, right_z;
		// Points from the node's position to (0, 0, target_z). A node already at that point gives
		// a length of 0, and the division fills the matrix with non-finite values.
		float dir_x =	0 - this.matrix[3];
		float dir_y =	0 - this.matrix[7];
		float dir_z =	target_z - this.matrix[11];
        float coef 	=	(float) Math.sqrt ((dir_x * dir_x) + (dir_y * dir_y) + (dir_z * dir_z));
        coef = 1.0f / coef;

        dir_x *= coef;
        dir_y *= coef;
        dir_z *= coef;

        up_x =	0;
        up_y =	1;
        up_z =	0;

        // right = dir × (0, 1, 0). Trace a camera at (0, 0, 10) with target_z 0: dir is (0, 0,
        // -1), right is (1, 0, 0), up comes out (0, 1, 0) and -dir is (0, 0, 1), which is the
        // identity rotation.
        right_x =	(dir_y * up_z) - (dir_z * up_y);
        right_y =	(dir_z * up_x) - (dir_x * up_z);
        right_z =	(dir_x * up_y) - (dir_y * up_x);

        // right is scaled to unit length, so up comes out unit long as well
        coef = 1.0f / (float) Math.sqrt ((right_x * right_x) + (right_y * right_y) + (right_z * right_z));
        right_x *= coef;
        right_y *= coef;
        right_z *= coef;

        up_x =	(right_y * dir_z) - (right_z * dir_y);
        up_y =	(right_z * dir_x) - (right_x * dir_z);
        up_z =	(right_x * dir_y) - (right_y * dir_x);

        // The columns become right, up and -dir, so the node looks along its local -z axis, as M3G
        // cameras do.
        this.matrix[1] =	 up_x;
        this.matrix[5] =	 up_y;
        this.matrix[9] =	 up_z;

        this.matrix[0] =	 right_x;
        this.matrix[4] =	 right_y;
        this.matrix[8] =	 right_z;

        this.matrix[2]  =	-dir_x;
        this.matrix[6]  =	-dir_y;
        this.matrix[10] =	-dir_z;

        // Leaves the shared Transform holding the result; render reloads it from matrix anyway.
        transform.set (this.matrix);
	}

}
