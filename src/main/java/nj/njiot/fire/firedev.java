/*
 * Immutable holder for one grid cell's display data: six ready-made strings and a drawable id. The
 * constructor takes them in the order name, temperature, battery, time, info, work time, image.
 * Each getter returns its field unchanged, and nothing is parsed or formatted here.
 */
package nj.njiot.fire;

/**
 * One heating unit's grid cell: the six text lines FireMain builds and the drawable resource id
 * that FireGridAdapter passes to setImageResource.
 */
public class firedev {
    private String slaveName;
    private String slavetemp;
    private String slavebatvalue;
    private String slavetime;
    private String slaveinfo;
    private String worktime;
    private int imgId;

    /**
     * Argument order matters: all six texts are Strings, so swapped arguments still compile and
     * show in the wrong place.
     */
    public firedev(String slaveName, String slavetemp, String slavebatvalue, String slavetime,
                   String slaveinfo, String worktime, int imgId) {
        this.slaveName = slaveName;
        this.slavetemp = slavetemp;
        this.slavebatvalue = slavebatvalue;
        this.slavetime = slavetime;
        this.slaveinfo = slaveinfo;
        this.worktime = worktime;
        this.imgId = imgId;
    }
    public String getslaveName() {
        return slaveName;
    }
    public String getSlavetemp() {
        return slavetemp;
    }
    public String getslavebatvalue() {
        return slavebatvalue;
    }
    public String getslavetime() {
        return slavetime;
    }
    public String getslaveinfo() {
        return slaveinfo;
    }
    public String getworktime() {
        return worktime;
    }
    public int getImgId() {
        return imgId;
    }
}
