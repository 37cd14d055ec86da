/*
 * Overrides only getImageUrls, so this screen behaves exactly like getconimg but reads a different
 * list file.
 */
package nj.njiot;

/**
 * The humidity unit's "操作说明": the getconimg viewer over the humidity unit's own image index.
 */
public class gettableimg extends getconimg {

	@Override
	protected String getImageUrls() {
		return "http://www.imagehost.example:8080/tableimg/picinfo.txt";
	}
}
