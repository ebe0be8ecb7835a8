// Stand-in for JSR 184 (Mobile 3D Graphics) Transform: real row-major 4x4 matrix math
// (translation at 3, 7, 11); every post* call multiplies M = M * X.
package javax.microedition.m3g;

public class Transform {

    private float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public Transform(Transform transform) {
        set(transform);
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    /**
     * An array shorter than 16 fails here with an IndexOutOfBoundsException from arraycopy, where
     * JSR 184 throws IllegalArgumentException.
     */
    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    /**
     * Same as set(float[]): an array shorter than 16 gives an IndexOutOfBoundsException here, not
     * JSR 184's IllegalArgumentException.
     */
    public void get(float[] matrix) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    // The angle is in degrees; the axis need not be unit length.
    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0.0f) {
            return;
        }
        double length = Math.sqrt(ax * ax + ay * ay + az * az);
        if (length == 0.0) {
            throw new IllegalArgumentException("zero rotation axis");
        }
        double x = ax / length;
        double y = ay / length;
        double z = az / length;
        double radians = Math.toRadians(angle);
        double c = Math.cos(radians);
        double s = Math.sin(radians);
        double t = 1.0 - c;
        postMultiply(new float[] {
            (float) (t * x * x + c), (float) (t * x * y - s * z), (float) (t * x * z + s * y), 0.0f,
            (float) (t * x * y + s * z), (float) (t * y * y + c), (float) (t * y * z - s * x), 0.0f,
            (float) (t * x * z - s * y), (float) (t * y * z + s * x), (float) (t * z * z + c), 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f });
    }

    public void postScale(float sx, float sy, float sz) {
        postMultiply(new float[] {
            sx, 0.0f, 0.0f, 0.0f,
            0.0f, sy, 0.0f, 0.0f,
            0.0f, 0.0f, sz, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f });
    }

    public void postTranslate(float tx, float ty, float tz) {
        postMultiply(new float[] {
            1.0f, 0.0f, 0.0f, tx,
            0.0f, 1.0f, 0.0f, ty,
            0.0f, 0.0f, 1.0f, tz,
            0.0f, 0.0f, 0.0f, 1.0f });
    }

    // Gauss-Jordan elimination with partial pivoting.
    public void invert() {
        double[] a = new double[16];
        double[] inv = new double[16];
        for (int i = 0; i < 16; i++) {
            a[i] = m[i];
            inv[i] = (i % 5 == 0) ? 1.0 : 0.0;
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int row = col + 1; row < 4; row++) {
                if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col])) {
                    pivot = row;
                }
            }
            if (a[pivot * 4 + col] == 0.0) {
                throw new ArithmeticException("singular matrix");
            }
            for (int k = 0; k < 4; k++) {
                double tmp = a[col * 4 + k];
                a[col * 4 + k] = a[pivot * 4 + k];
                a[pivot * 4 + k] = tmp;
                tmp = inv[col * 4 + k];
                inv[col * 4 + k] = inv[pivot * 4 + k];
                inv[pivot * 4 + k] = tmp;
            }
            double p = a[col * 4 + col];
            for (int k = 0; k < 4; k++) {
                a[col * 4 + k] /= p;
                inv[col * 4 + k] /= p;
            }
            for (int row = 0; row < 4; row++) {
                if (row != col) {
                    double f = a[row * 4 + col];
                    for (int k = 0; k < 4; k++) {
                        a[row * 4 + k] -= f * a[col * 4 + k];
                        inv[row * 4 + k] -= f * inv[col * 4 + k];
                    }
                }
            }
        }
        for (int i = 0; i < 16; i++) {
            m[i] = (float) inv[i];
        }
    }

    // Transforms each 4-component vector in place: v' = M v.
    public void transform(float[] vectorArray) {
        // A length that is not a multiple of 4 ends in an ArrayIndexOutOfBoundsException partway
        // through, after the earlier vectors have already been changed; JSR 184 throws
        // IllegalArgumentException before touching any.
        for (int i = 0; i < vectorArray.length; i += 4) {
            float x = vectorArray[i];
            float y = vectorArray[i + 1];
            float z = vectorArray[i + 2];
            float w = vectorArray[i + 3];
            for (int row = 0; row < 4; row++) {
                vectorArray[i + row] = m[row * 4] * x + m[row * 4 + 1] * y + m[row * 4 + 2] * z + m[row * 4 + 3] * w;
            }
        }
    }

    private void postMultiply(float[] x) {
        float[] r = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                r[row * 4 + col] = m[row * 4] * x[col] + m[row * 4 + 1] * x[4 + col]
                        + m[row * 4 + 2] * x[8 + col] + m[row * 4 + 3] * x[12 + col];
            }
        }
        m = r;
    }
}
