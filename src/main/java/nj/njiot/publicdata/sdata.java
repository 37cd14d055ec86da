/*
 * Holds one public int, netType, and nothing else.
 */
package nj.njiot.publicdata;

public class sdata {
    public int netType;
}
