/*
 * Mutable holder for a house name and a drawable resource id; GridAdapter reads both to label and
 * draw each grid tile.
 */
package nj.njiot.frame;

public class House {
    private String mhouse;
    private int imgid;

    public House(String house, int imgid) {
        this.mhouse = house;
        this.imgid = imgid;
    }
    public String getHouse() {
        return mhouse;
    }
    public void setHouse(String house) {
        mhouse = house;
    }
    public int getImgId() {
        return imgid;
    }

    public void setImgId(int imgId) {
        this.imgid = imgId;
    }
}
