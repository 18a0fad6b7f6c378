/*
 * Lays out tilt, pan and elevation widgets in one column inside a padded background panel, and
 * acts as a single navigation element. The constructor places each widget 5 pixels below the
 * previous one and sizes the panel from their dimensions. Clicks and drawing are passed to all
 * three widgets in that order.
 */
package oracle.spatial.sdovis3d;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A complex Navigation UI Element combining the basic ones.
 */
public class Vis3dNavUIBlock
        implements Vis3dNavUI.Vis3dNavUIElement
{
    public final int                            m_horizOffset;
    public final int                            m_vertOffset;
    public final int                            m_width;
    public final int                            m_height;
    public final Vis3dNavUI.Vis3dNavUIElement[] m_elements;

    public Vis3dNavUIBlock(int horizOffset, int vertOffset)
    {
        final Vis3dNavUI.Vis3dNavUIElement tiltUI =
                new Vis3dNavUIBaseImpl.TiltUI(horizOffset + 5, vertOffset + 5);

        // Each widget's vertical offset comes from the one above it, so tilt must be built before
        // pan, and pan before elevation.
        final Vis3dNavUI.Vis3dNavUIElement panUI = new Vis3dNavUIBaseImpl.PanUI(horizOffset + 5,
                tiltUI.getVertOffset() + tiltUI.getHeight() + 5);

        final Vis3dNavUI.Vis3dNavUIElement elevUI = new Vis3dNavUIBaseImpl.ElevationUI(horizOffset + 5,
                panUI.getVertOffset() + panUI.getHeight() + 5);

        // The panel width is the widest child plus a 5-pixel margin on each side.
        int width = tiltUI.getWidth();

        if (panUI.getWidth() > width)
        {
            width = panUI.getWidth();
        }

        if (elevUI.getWidth() > width)
        {
            width = elevUI.getWidth();
        }

        m_width = width + 10; // 10 = horizontal margins.
        // This covers the span from the top of the block to the bottom of the last widget, plus a
        // margin. For example, with 60-pixel icons each child is 72 high, elevation sits at
        // vertOffset + 159, and the height is 159 + 72 + 5 = 236.
        m_height = elevUI.getVertOffset() - vertOffset
                + elevUI.getHeight() + 5; // 5 = bottom margin
        m_horizOffset = horizOffset;
        m_vertOffset = vertOffset;
        m_elements = new Vis3dNavUI.Vis3dNavUIElement[] { tiltUI, panUI,
                elevUI };
    }

    /** {@inheritDoc} */
    public boolean leftMouseClickOnUI(int horizOffset, int vertOffset)
    {
        if (horizOffset < m_horizOffset
                || horizOffset > (m_horizOffset + m_width))
        {
            return false;
        }

        if (vertOffset < m_vertOffset
                || vertOffset > (m_vertOffset + m_height))
        {
            return false;
        }

        // Raw pixel coordinates go to every child, and each child repeats its own hit test, so
        // only the widget under the point acts. The block still returns true for clicks in the
        // margins between widgets.
        for (int j = 0; j < m_elements.length; j++)
        {
            m_elements[j].leftMouseClickOnUI(horizOffset, vertOffset);
        }

        return true;
    }

    /** {@inheritDoc} */
    public void draw(Graphics2D d)
    {
        // The background is filled before the children so that the widgets paint on top of it.
        d.setColor(Vis3DCanvas3D.BACKGROUND_COLOR);
        d.fillRect(m_horizOffset, m_vertOffset, m_width, m_height);

        for (int j = 0; j < m_elements.length; j++)
        {
            m_elements[j].draw(d);
        }
    }

    /** {@inheritDoc} */
    public int getHorizOffset()
    {
        return m_horizOffset;
    }

    /** {@inheritDoc} */
    public int getVertOffset()
    {
        return m_vertOffset;
    }

    /** {@inheritDoc} */
    public int getHeight()
    {
        return m_height;
    }

    /** {@inheritDoc} */
    public int getWidth()
    {
        return m_width;
    }

    /** {@inheritDoc} */
    public BufferedImage getImage()
    {
        // The block has no icon of its own; its size comes from m_width and m_height.
        return null;
    }

    /** {@inheritDoc} */
    public String getTitle()
    {
        return "Block";
    }
}
