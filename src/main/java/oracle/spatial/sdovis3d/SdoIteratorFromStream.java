/*
 * Reads feature records from an object stream. Each hasNext reads the id, data, geometry, color,
 * texture id and texture coordinates in that fixed order and registers the texture id. It returns
 * false on any read or cast failure, including end of stream, so calling it twice advances past a
 * record.
 */
package oracle.spatial.sdovis3d;

import java.io.ObjectInputStream;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.sdovis3d.db.DbTheme;

public class SdoIteratorFromStream extends SdoIterator {

	private final ObjectInputStream m_is;

	protected SdoIteratorFromStream(DbTheme theme, ObjectInputStream is) {
		super(theme);
		m_is = is;
	}

	public boolean hasNext() {
		try {
			m_id = (Long) m_is.readObject();
			m_data = (String[]) m_is.readObject();
			m_geom = (JGeometry) m_is.readObject();
			m_color = (String) m_is.readObject();
			m_textureId = (Long) m_is.readObject();
			SdoIterator.SharedTextureIds.addTexture(m_textureId); 
			m_textureCoords = (float[]) m_is.readObject();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
