package nj.njiot.esptouch;

public interface IEsptouchTask
{

    // try to get the result and block the thread
    // you may execute it in thread to avoid block the UI Thread
    public IEsptouchResult executeForResult() throws RuntimeException;

    /**
     * Asks a running executeForResult to stop, as on dialog cancel.
     */
    public void interrupt();

    public boolean isCancelled();

}
