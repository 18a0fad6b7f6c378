/*
 * Wraps a theme's XML style element and answers style questions through XPath lookups on it. The
 * constructor builds one ColorStyle, TextureStyle and NormalsStyle, each keeping a back-reference
 * to the Style and reading values through getNodeValue. TextureStyle resolves its two foreign-key
 * strings once, when built, into ForeignKey objects qualified with the owner of the theme's base
 * table; every other value is looked up again on each call.
 */
package oracle.spatial.sdovis3d.db;

import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

public class Style {
    protected final XMLElement m_style;
    protected final ColorStyle m_colorStyle;
    protected final TextureStyle m_textureStyle;
    protected final NormalsStyle m_normalsStyle;
    protected final Style m_defaultStyle;
    protected final String m_themeBaseTableOwner;
    
    public Style(XMLElement style, Style defaultStyle, String themeBaseTableOwner) {
        m_themeBaseTableOwner=themeBaseTableOwner; m_defaultStyle=defaultStyle; m_style=style;
        m_colorStyle = new ColorStyle(this); m_textureStyle = new TextureStyle(this); m_normalsStyle = new NormalsStyle(this);
    }
 
    public ColorStyle getColorStyle() { return (m_colorStyle==null && m_defaultStyle!=null) ? m_defaultStyle.getColorStyle() : m_colorStyle; }
    public TextureStyle getTextureStyle() { return (m_textureStyle==null && m_defaultStyle!=null) ? m_defaultStyle.getTextureStyle() : m_textureStyle; }
    public NormalsStyle getNormalsStyle() { return (m_normalsStyle==null && m_defaultStyle!=null) ? m_defaultStyle.getNormalsStyle() : m_normalsStyle; }
    
    /**
     * A NullPointerException or XSLException during the lookup yields null, so callers get null
     * when the value is absent.
     */
    protected String getNodeValue(String xpath) {
        try {
            return m_style.selectSingleNode(xpath).getNodeValue();
        } catch (NullPointerException e) { return null;
        } catch (XSLException e) { return null; }
    }
    
    public static class ColorStyle {
        private final Style m_style;
        public ColorStyle(Style style) { m_style=style; }
        /**
         * The "//" path matches the first DefaultStyle element anywhere in the document.
         */
        public String getColorColumn() { return m_style.getNodeValue("//DefaultStyle/Color/ValueColumn/text()"); }
    }
    
    public static class TextureStyle {
        private final Style m_style;
        private final ForeignKey m_textureBitmapFK, m_textureCoordFK;
        public TextureStyle(Style style) {
            String textureBitmapFK = style.getNodeValue("//DefaultStyle/Texture/TextureBLOB/ForeignKey/text()");
            String textureCoordsFK = style.getNodeValue("//DefaultStyle/Texture/TextureCoordinates/ForeignKey/text()");
            m_style=style;
            // An absent foreign-key string gives a null ForeignKey;
            // SharedDbTextures.requestTexture dereferences getTextureBitmapFK(), so textured
            // themes need the bitmap key set.
            if (textureBitmapFK!=null) { m_textureBitmapFK = new ForeignKey(textureBitmapFK, m_style.m_themeBaseTableOwner); } else { m_textureBitmapFK=null; }
            if (textureCoordsFK!=null) { m_textureCoordFK = new ForeignKey(textureCoordsFK, m_style.m_themeBaseTableOwner); } else { m_textureCoordFK=null; }
        }
        public String getTextureBitmapColumnName() { return m_style.getNodeValue("//DefaultStyle/Texture/TextureBLOB/ValueColumn/text()"); }
        public ForeignKey getTextureBitmapFK() { return m_textureBitmapFK; }
        public String getTextureCoordsColumnName() { return m_style.getNodeValue("//DefaultStyle/Texture/TextureCoordinates/ValueColumn/text()"); }
        public ForeignKey getTextureCoordsFK() { return m_textureCoordFK; }
    }

    public static class NormalsStyle {
        private final Style m_style;
        public NormalsStyle(Style style) { m_style=style; }
        /**
         * Compared case-insensitively with "TRUE"; if the value is absent getNodeValue returns
         * null and this call throws NullPointerException.
         */
        public boolean getGenerateNormals() { return m_style.getNodeValue("//DefaultStyle/Normals/GenerateNormals/text()").equalsIgnoreCase("TRUE"); }
    }

}
