/*
 * Reads a configuration XML resource once, when the class initializes, and publishes the images it
 * names as static constants: logos, a default texture and two icons. Each path is taken from an
 * XPath text() node and loaded from the file system, and a failure anywhere leaves that constant
 * and every later one null.
 */
package oracle.spatial.sdovis3d;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

public class Vis3DConfig
{	
	public static final BufferedImage[] LOGOS;
	
	public static final BufferedImage DEFAULT_TEXTURE;
	
	public static final BufferedImage PLUSMINUS_ICON;
	
	public static final BufferedImage FOURDIRECTIONS_ICON;
	
	static
	{	
		// Temporaries let each final static be assigned exactly once, after the try, even when an
		// exception skips part of the loading.
		BufferedImage[] TMP_LOGOS = null;
		BufferedImage TMP_DEFAULT_TEXTURE = null;
		BufferedImage TMP_PLUSMINUS_ICON = null;
		BufferedImage TMP_FOURDIRECTIONS_ICON = null;
		
		try	
		{	
			DOMParser parser = new DOMParser();
			parser.parse(Vis3DConfig.class.getResource("Vis3DConfig.xml"));
			XMLDocument doc = parser.getDocument();
			
			System.out.println("Read XML file");
			
			/** Logos **/
			
			NodeList nodeList = ((XMLElement) (doc.getDocumentElement())).selectNodes("/Vis3DConfig/Logos/Logo/text()", null);
			
			// One slot per Logo text node; with no such nodes the array is empty rather than null.
			TMP_LOGOS = new BufferedImage[nodeList.getLength()];
	
			for(int i = 0; i < nodeList.getLength(); i++)
				TMP_LOGOS[i] = loadLogo(nodeList.item(i).getNodeValue());
			
			/** Default texture **/
			
			TMP_DEFAULT_TEXTURE = loadLogo(((XMLElement) (doc.getDocumentElement())).selectSingleNode("/Vis3DConfig/DefaultTexture/text()", null).getNodeValue());
			
			/** Icons **/
			
			TMP_PLUSMINUS_ICON = loadLogo(((XMLElement) (doc.getDocumentElement())).selectSingleNode("/Vis3DConfig/Icons/PlusMinusIcon/text()", null).getNodeValue());
			
			TMP_FOURDIRECTIONS_ICON = loadLogo(((XMLElement) (doc.getDocumentElement())).selectSingleNode("/Vis3DConfig/Icons/FourDirectionsIcon/text()", null).getNodeValue());
		}	
		catch(Exception e)
		{	
			e.printStackTrace();
		}
		
		LOGOS = TMP_LOGOS;
		DEFAULT_TEXTURE = TMP_DEFAULT_TEXTURE;
		PLUSMINUS_ICON = TMP_PLUSMINUS_ICON;
		FOURDIRECTIONS_ICON = TMP_FOURDIRECTIONS_ICON;
	}
	
	/** Returns buffered image of the logo found in the specified logo file **/
	private static BufferedImage loadLogo(String fileName) throws IOException
	{
		// A relative path resolves against the working directory, not the classpath; ImageIO.read
		// returns null when no reader accepts the file.
		return ImageIO.read(new File(fileName));
	}
}
