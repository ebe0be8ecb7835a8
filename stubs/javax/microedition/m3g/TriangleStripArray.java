// Stand-in for JSR 184 (Mobile 3D Graphics) TriangleStripArray: keeps its indices and strip
// lengths (the renderer is not rebuilt).
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

    private int[] indices;
    private int firstIndex;
    private int[] stripLengths;

    public TriangleStripArray(int[] indices, int[] stripLengths) {
        this.indices = (int[]) indices.clone();
        this.stripLengths = (int[]) stripLengths.clone();
    }

    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        this.firstIndex = firstIndex;
        this.stripLengths = (int[]) stripLengths.clone();
    }
}
