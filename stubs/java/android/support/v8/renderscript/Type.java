/*
 * Stand-in for the support RenderScript library, which no registry here serves. It is not a
 * renderer: the "blur" hands the input pixels through unchanged, so BlurFilter runs as written.
 */
package android.support.v8.renderscript;

public class Type {
    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
