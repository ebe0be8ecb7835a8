// Stand-in for JSR 184 (Mobile 3D Graphics) Node: keeps only the rendering-enable flag.
package javax.microedition.m3g;

public abstract class Node extends Object3D {

    private boolean renderingEnabled = true;

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }
}
