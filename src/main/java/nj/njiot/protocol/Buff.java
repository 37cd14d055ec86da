/*
 * Mutable holder pairing a byte array with a count of its used bytes.
 */
package nj.njiot.protocol;

public class Buff
{
	public byte[] data=null; 
	public int length=0;
}
