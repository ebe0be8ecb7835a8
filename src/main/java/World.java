import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

// Wraps the M3G camera and the row-major 4x4 matrix of its transform.
public final class World {
    /**
     * The camera and transform are static and shared, so each new World replaces the ones used by
     * every instance.
     */
    static Camera camera = null;
    static Transform transform = null;
    public float[] matrix = null;

    public World() {
        camera = new Camera();
        transform = new Transform();
        this.matrix = new float[16];
        // Start from the identity matrix.
        this.matrix[15] = 1.0f;
        this.matrix[10] = 1.0f;
        this.matrix[5] = 1.0f;
        this.matrix[0] = 1.0f;
    }

    public final void setPerspective(float fovy, float near, float far) {
        // The aspect ratio is the logical width over height of the rotated back buffer.
        camera.setPerspective(fovy, (float) GameState.screenWidth / GameState.screenHeight, near, far);
        applyCamera();
    }

    // Always rotates about the z axis; the axis arguments are ignored.
    public final void rotate(float angle, float axisX, float axisY, float axisZ) {
        transform.postRotate(angle, 0.0f, 0.0f, 1.0f);
        // The rotated transform is read back into matrix, so later setPosition and translate calls
        // keep the rotation.
        transform.get(this.matrix);
        GameState.graphics3D.setCamera(camera, transform);
    }

    public final void setPosition(float x, float y, float z) {
        this.matrix[3] = x;
        this.matrix[7] = y;
        this.matrix[11] = z;
        transform.set(this.matrix);
        GameState.graphics3D.setCamera(camera, transform);
    }

    public final void translate(float dx, float dy, float dz) {
        this.matrix[3] += dx;
        this.matrix[7] += dy;
        this.matrix[11] += dz;
        transform.set(this.matrix);
        GameState.graphics3D.setCamera(camera, transform);
    }

    public final float getElement(int index) {
        return this.matrix[index];
    }

    public final void applyCamera() {
        transform.set(this.matrix);
        GameState.graphics3D.setCamera(camera, transform);
    }

    /**
     * This resets only the 3x3 rotation part and keeps the translation. Unlike the other setters,
     * it does not pass the transform to setCamera.
     */
    public final void reset() {
        float[] m = this.matrix;
        m[0] = 1.0f;
        m[5] = 1.0f;
        m[10] = 1.0f;
        m[1] = 0.0f;
        m[2] = 0.0f;
        m[4] = 0.0f;
        m[6] = 0.0f;
        m[8] = 0.0f;
        m[9] = 0.0f;
        transform.set(m);
    }

    // Places the camera at the eye looking at the target; the up vector is fixed to +y,
    // so the up arguments are ignored.
    public final void lookAt(float eyeX, float eyeY, float eyeZ, float targetX, float targetY, float targetZ, float upX, float upY, float upZ) {
        float dx = targetX - eyeX;
        float dy = targetY - eyeY;
        float dz = targetZ - eyeZ;
        // If eye equals target, the length is zero and the matrix fills with NaN. Looking straight
        // along y makes the side vector zero at the next normalisation, with the same result.
        float invLength = 1.0f / (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        float fx = dx * invLength;
        float fy = dy * invLength;
        float fz = dz * invLength;
        float sideX = fy * 0.0f - fz;
        float sideY = fz * 0.0f - fx * 0.0f;
        float sideZ = fx - fy * 0.0f;
        float invSide = 1.0f / (float) Math.sqrt(sideX * sideX + sideY * sideY + sideZ * sideZ);
        float sx = sideX * invSide;
        float sy = sideY * invSide;
        float sz = sideZ * invSide;
        float ux = sy * fz - sz * fy;
        float uy = sz * fx - sx * fz;
        float uz = sx * fy - sy * fx;
        float[] m = this.matrix;
        // The columns are side, up, negated forward and the eye position.
        m[0] = sx;
        m[1] = ux;
        m[2] = -fx;
        m[3] = eyeX;
        m[4] = sy;
        m[5] = uy;
        m[6] = -fy;
        m[7] = eyeY;
        m[8] = sz;
        m[9] = uz;
        m[10] = -fz;
        m[11] = eyeZ;
        m[12] = 0.0f;
        m[13] = 0.0f;
        m[14] = 0.0f;
        m[15] = 1.0f;
        transform.set(m);
        GameState.graphics3D.setCamera(camera, transform);
    }

    // Turns the camera toward the given point from its current position.
    public final void setTarget(float x, float y, float z) {
        // The camera's current translation is used as the eye.
        float dx = x - this.matrix[3];
        float dy = y - this.matrix[7];
        float dz = z - this.matrix[11];
        float invLength = 1.0f / (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        float fx = dx * invLength;
        float fy = dy * invLength;
        float fz = dz * invLength;
        float negZ = -fz;
        // The side and up axes are as long as the forward's horizontal part, so they are scaled
        // back to unit length.
        float invSide = 1.0f / (float) Math.sqrt(fx * fx + fz * fz);
        this.matrix[1] = (fz * 0.0f - fx * fy) * invSide;
        this.matrix[5] = (fx * fx - negZ * fz) * invSide;
        this.matrix[9] = (negZ * fy - fx * 0.0f) * invSide;
        this.matrix[0] = negZ * invSide;
        this.matrix[4] = 0.0f;
        this.matrix[8] = fx * invSide;
        this.matrix[2] = -fx;
        this.matrix[6] = -fy;
        this.matrix[10] = negZ;
        transform.set(this.matrix);
        GameState.graphics3D.setCamera(camera, transform);
    }
}
