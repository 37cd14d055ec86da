/*
 * Declares an empty public class with no fields or methods.
 */
package nj.njiot.frame.frameudp;

public class frameSenddata {
}
