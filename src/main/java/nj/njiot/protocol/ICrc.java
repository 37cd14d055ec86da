/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package nj.njiot.protocol;

public interface ICrc {

}
