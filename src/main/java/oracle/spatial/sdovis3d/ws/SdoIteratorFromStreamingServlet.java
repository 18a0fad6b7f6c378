package oracle.spatial.sdovis3d.ws;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.net.URLEncoder;

import oracle.spatial.sdovis3d.SdoIteratorFromStream;
import oracle.spatial.sdovis3d.db.DbTheme;

/**
 * Reads a theme's features as the streaming servlet sends them, the theme named by the query
 * parameter "theme".
 */
public class SdoIteratorFromStreamingServlet extends SdoIteratorFromStream {

	public SdoIteratorFromStreamingServlet(DbTheme theme, URL servletUrl) {
		super(theme, openStream(theme, servletUrl));
	}

	private static ObjectInputStream openStream(DbTheme theme, URL servletUrl) {
		try {
			URL url = new URL(servletUrl + "?theme=" + URLEncoder.encode(theme.getName(), "UTF-8"));
			return new ObjectInputStream(url.openStream());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
