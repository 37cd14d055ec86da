/*
 * Contract for encoding a MSG and parsing a received byte buffer, each reporting success as a
 * boolean.
 */
package nj.njiot.protocol;

public interface IProtocol {
	
	boolean MessageEnCode(MSG message);
	boolean MessagedeCode(byte[] message,int length);

}
