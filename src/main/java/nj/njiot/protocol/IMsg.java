/*
 * Empty marker interface with no members for implementers to provide.
 */
package nj.njiot.protocol;

public interface IMsg {

}
