// Stand-in for JSR 184 (Mobile 3D Graphics) TriangleStripArray: keeps nothing (the renderer is
// not rebuilt).
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

    public TriangleStripArray(int[] indices, int[] stripLengths) {
    }

    public TriangleStripArray(int firstIndex, int[] stripLengths) {
    }
}
