/*
 * Mutable holder for one device entry: a name, a backname, three image resource ids and a double
 * batvalue, all set by the constructor and each exposed through its own getter and setter.
 */
package nj.njiot.frame;

public class Slave {

    private String slave;
    private String backname;
    private int imgid,img1id,img2id;
    private double batvalue;

    /**
     * Arguments go in field order: name, backname, imgid, img1id, img2id, then batvalue; super()
     * only runs Object's constructor.
     */
    public Slave(String slave,String backname,int imgid,int img1id,int img2id,double batvalue) {
        super();
        this.slave= slave;
        this.backname= backname;
        this.imgid = imgid;
        this.img1id = img1id;
        this.img2id = img2id;
        this.batvalue = batvalue;
    }
    public double getBatvalue() { return batvalue; }

    public void setBatvalue(double batvalue) { this.batvalue = batvalue;}

    public String getbackname() {
        return backname;
    }
    public void setbackname(String backname) {
        this.backname= backname;
    }


    public String getSlave() {
        return slave;
    }

    public void setSlave(String slave) {
        this.slave= slave;
    }


    public int getImgId() {
        return imgid;
    }

    public void setImgId(int imgId) {
        this.imgid = imgId;
    }
    public int getImg1Id() { return img1id; }

    public void setImg1Id(int img1Id) {
        this.img1id = img1Id;
    }
    public int getImg2Id() { return img2id; }

    public void setImg2Id(int img2Id) { this.img2id = img2Id; }
}
