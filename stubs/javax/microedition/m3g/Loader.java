// Stand-in for JSR 184 (Mobile 3D Graphics) Loader: the .m3g file is not parsed; a present
// resource yields one MorphingMesh (base and 3 morph targets, one Appearance).
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {

    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        in.close();
        VertexBuffer[] targets = { new VertexBuffer(), new VertexBuffer(), new VertexBuffer() };
        return new Object3D[] { new MorphingMesh(new VertexBuffer(), targets, new TriangleStripArray(0, new int[] { 3 }), new Appearance()) };
    }
}
