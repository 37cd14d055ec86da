/*
 * Outcome of a provisioning run: success, cancellation, the device BSSID and its address.
 */
package nj.njiot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult
{
    public boolean isSuc();

    public boolean isCancelled();
    
    public String getBssid();

    public InetAddress getInetAddress();
}
