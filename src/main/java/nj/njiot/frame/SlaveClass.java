/*
 * Mutable holder for a list entry with a name, backname, two image ids and a listag string;
 * FrameClassAdapter treats an entry whose listag is non-null as a section header.
 */
package nj.njiot.frame;

public class SlaveClass {

    private String slave;
    private String backname;
    private int imgid,img1id;
    private String listag;

    /**
     * Unlike the field order, listag is the third argument, before the two image ids; pass null
     * for an ordinary device row.
     */
    public SlaveClass(String slave, String backname, String listag, int imgid, int img1id) {
        super();
        this.slave= slave;
        this.backname= backname;
        this.imgid = imgid;
        this.img1id = img1id;
        this.listag = listag;
    }
    public String getListag() {
        return listag;
    }

    public void setListag(String listag) {
        this.listag= listag;
    }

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
}
