package oracle.spatial.sdovis3d;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * The on-screen navigation controls, drawn over the 3D view.
 */
public class Vis3dNavUI
{
    /** The navigation block of the canvas, set by Vis3DCanvas3D. */
    public static Vis3dNavUIElement BLOCK;

    public static void draw(Graphics2D d)
    {
        BLOCK.draw(d);
    }

    /**
     * Returns whether the click fell on the block.
     */
    public static boolean leftMouseClickOnUI(int horizOffset, int vertOffset)
    {
        return BLOCK.leftMouseClickOnUI(horizOffset, vertOffset);
    }

    /**
     * An element of the navigation UI, placed at a pixel offset on the canvas.
     */
    public interface Vis3dNavUIElement
    {
        /**
         * Handles a left click at the given pixel; returns whether it fell on the element.
         */
        boolean leftMouseClickOnUI(int horizOffset, int vertOffset);

        void draw(Graphics2D d);

        int getHorizOffset();

        int getVertOffset();

        int getHeight();

        int getWidth();

        BufferedImage getImage();

        String getTitle();
    }
}
