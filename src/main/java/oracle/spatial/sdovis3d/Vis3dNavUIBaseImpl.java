/*
 * Provides clickable navigation widgets that each draw a title band above an icon at a fixed
 * screen position and turn a mouse click into a navigation call. The pixel overload of
 * leftMouseClickOnUI hit-tests the click and converts it to fractions of the icon area. It then
 * passes these to the fraction overload. Subclasses override that overload to pick a tilt, pan or
 * elevation action on the navigation object reached through WrapVis3D.WRAPPER. The base version
 * only prints the click.
 */
package oracle.spatial.sdovis3d;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * BaseImpl implementations of Vis3dNavUIElement.
 * @see oracle.spatial.sdovis3d.Vis3dNavUI.Vis3dNavUIElement
 */
public class Vis3dNavUIBaseImpl
        implements Vis3dNavUI.Vis3dNavUIElement
{
    public final int            m_horizOffset;
    public final int            m_vertOffset;
    public final BufferedImage  m_icon;
    public final String         m_title;
    /**
     * Height in pixels of the title band drawn above the icon; it is added in getHeight and
     * subtracted when a click is mapped into the icon area.
     */
    private final static int    textHeight = 12;

    public Vis3dNavUIBaseImpl(int horizOffset, int vertOffset,
            BufferedImage icon, String title)
    {
        m_horizOffset = horizOffset;
        m_vertOffset = vertOffset;
        m_icon = icon;
        m_title = title;
    }

    public boolean leftMouseClickOnUI(int horizOffset,
            int vertOffset)
    {
        // Both edges are inclusive, so an icon 40 pixels wide accepts 41 horizontal positions,
        // from m_horizOffset to m_horizOffset + 40.
        if (horizOffset < m_horizOffset ||
                horizOffset > (m_horizOffset + getWidth()))
        {
            return false;
        }
        if (vertOffset < m_vertOffset ||
                vertOffset > (m_vertOffset + getHeight()))
        {
            return false;
        }
        // The x fraction spans the full width, but the y fraction is measured from the top of the
        // icon, below the title band, so a click on the title gives a negative value. With a
        // 40-pixel icon, a click at m_vertOffset + 32 gives (32 - 12) / 40 = 0.5.
        leftMouseClickOnUI(
                ((double) (horizOffset - m_horizOffset)) / getWidth(),
                ((double) (vertOffset - (m_vertOffset + textHeight)))
                        / (getHeight() - textHeight));
        return true;
    }

    public void draw(Graphics2D d)
    {
        d.setColor(Vis3DCanvas3D.TEXT_COLOR);
        d.drawString(getTitle(), m_horizOffset + 2,
                m_vertOffset + textHeight - 2);
        d.drawImage(getImage(), m_horizOffset, m_vertOffset + textHeight, null);
    }

    public int getHorizOffset()
    {
        return m_horizOffset;
    }

    public int getVertOffset()
    {
        return m_vertOffset;
    }

    public int getHeight()
    {
        // The icon must be non-null, because both the hit test and the block layout read the size
        // from it.
        return getImage().getHeight() + textHeight;
    }

    public int getWidth()
    {
        return getImage().getWidth();
    }

    public BufferedImage getImage()
    {
        return m_icon;
    }

    public String getTitle()
    {
        return m_title;
    }

    /**
     * This default action only logs the click as percentages; each navigation subclass replaces
     * it.
     */
    public void leftMouseClickOnUI(double xFraction, double yFraction)
    {
        System.out.println("Clicked " + getTitle() + " (" + (xFraction * 100)
                + "%, " + (yFraction * 100) + "%)");
    }

    public static class TiltUI
            extends Vis3dNavUIBaseImpl
    {
        public TiltUI(int horizOffset, int vertOffset)
        {
            super(horizOffset, vertOffset, Vis3DConfig.FOURDIRECTIONS_ICON,
                    "Tilt");
        }

        /** {@inheritDoc} */
        public void leftMouseClickOnUI(double xFraction, double yFraction)
        {
            // The two diagonals split the icon into four triangles: x < y means below the main
            // diagonal, and 1 - x < y means below the anti-diagonal. (0.5, 0.9) is bottom and
            // tilts backward, (0.1, 0.5) is left, (0.9, 0.5) is right, and (0.5, 0.1) is top and
            // tilts forward.
            if (xFraction < yFraction)
            {
                if ((1 - xFraction) < yFraction)
                {
                    WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_srid.m_navigation.tiltBackward();
                }
                else
                {
                    WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_srid.m_navigation.tiltLeft();
                }
            }
            else
            {
                if ((1 - xFraction) < yFraction)
                {
                    WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_srid.m_navigation.tiltRight();
                }
                else
                {
                    WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_srid.m_navigation.tiltForward();
                }
            }
        }
    }

    public static class PanUI
            extends Vis3dNavUIBaseImpl
    {
        public PanUI(int horizOffset, int vertOffset)
        {
            super(horizOffset, vertOffset, Vis3DConfig.FOURDIRECTIONS_ICON,
                    "Pan");
        }

        /** {@inheritDoc} */
        public void leftMouseClickOnUI(double xFraction, double yFraction)
        {
            // This uses the same triangle split as TiltUI: bottom calls panNS(false), left calls
            // panEW(false), right calls panEW(true) and top calls panNS(true).
            if (xFraction < yFraction)
            {
                if ((1 - xFraction) < yFraction)
                {
                    WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_srid.m_navigation.panNS(false);
                }
                else
                {
                    WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_srid.m_navigation.panEW(false);
                }
            }
            else
            {
                if ((1 - xFraction) < yFraction)
                {
                    WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_srid.m_navigation.panEW(true);
                }
                else
                {
                    WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_srid.m_navigation.panNS(true);
                }
            }
        }
    }

    public static class ElevationUI
            extends Vis3dNavUIBaseImpl
    {
        public ElevationUI(int horizOffset, int vertOffset)
        {
            super(horizOffset, vertOffset, Vis3DConfig.PLUSMINUS_ICON, "Elev.");
        }

        /** {@inheritDoc} */
        public void leftMouseClickOnUI(double xFraction, double yFraction)
        {
            // The left half lowers the elevation and the right half raises it; a fraction of
            // exactly 0.5 counts as the right half.
            if (xFraction < 0.5)
            {
                WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_srid.m_navigation.decreaseElevation();
            }
            else
            {
                WrapVis3D.WRAPPER.m_canvas3d.m_viewpoint.m_srid.m_navigation.increaseElevation();
            }
        }
    }

}
