/*
 * Overrides only getImageUrls, so this screen behaves exactly like getconimg with its own list
 * file.
 */
package nj.njiot;

/**
 * The thermometer's "操作说明": the getconimg viewer over the thermometer's own image index.
 */
public class gettempimg extends getconimg {

	@Override
	protected String getImageUrls() {
		return "http://www.imagehost.example:8080/tempimg/picinfo.txt";
	}
}
