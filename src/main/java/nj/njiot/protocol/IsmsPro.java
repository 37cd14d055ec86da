/*
 * Contract for building an SMS text from command bytes and for parsing received SMS bytes.
 */
package nj.njiot.protocol;

public interface IsmsPro {
		
	String SmsEnCode(byte[] dataIn,int ctype,byte[] cmdData,int lenth);	
	boolean SmsdeCode(byte[] dataIn,int lenth);

}
