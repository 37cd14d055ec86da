/*
 * Carries one device entry for a list: id, name, battery level, error byte, switch state and its
 * two rule rows, plus checked and editing flags for the item's UI state. Each rule table has 100
 * rows of 5 ints, and the bean's own id picks which row the rule getters read.
 */
package nj.njiot.frame.bean;

public class GoodsBean {

    public static final int STATUS_INVALID = 0;
    public static final int STATUS_VALID = 1;

    private int id;
    private String name;
    private String imageLogo;
    private int Batlev;
    private byte ErrorStatus;
    private int switchStatus;
    /**
     * Row i holds the rule parameters for id i; only row id is read by getrules, and the rest stay
     * zero unless setrules swaps in a whole table.
     */
    private int[][] frules = new int[100][5];//规则参数
    private int[][] frules1 = new int[100][5];//规则参数

    private boolean isChecked;
    private boolean isEditing;

    public GoodsBean() {

    }

    /**
     * The id doubles as a row index into both rule tables, so it must lie between 0 and 99 or the
     * stores throw ArrayIndexOutOfBoundsException; the given arrays are stored by reference, not
     * copied.
     */
    public GoodsBean(int id, String name, int Batlev, byte ErrorStatus, int switchStatus,int[] rules,int rules1[]) {
        this.id = id;
        this.name = name;
        this.Batlev = Batlev;
        this.ErrorStatus = ErrorStatus;
        this.switchStatus = switchStatus;
        this.frules[id]= rules;
        this.frules1[id]= rules1;
    }

    /**
     * Reads the row for the current id, so after setId or setrules the result comes from the new
     * id or the new table.
     */
    public int[] getrules(){
        return frules[id];
    }

    public int[] getrules1(){
        return frules1[id];
    }

    /**
     * Replaces the whole table by reference; getrules then reads row id of the passed table, which
     * must have more than id rows.
     */
    public void setrules(int[][] rules){
        this.frules = rules;
    }

    public void setrules1(int[][] rules1){
        this.frules1 = rules1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageLogo() {
        return imageLogo;
    }

    public void setImageLogo(String imageLogo) {
        this.imageLogo = imageLogo;
    }

    public int getBatlev() {
        return Batlev;
    }

    public void setBatlev(int Batlev) {
        this.Batlev = Batlev;
    }

    public byte getErrorStatus() {
        return ErrorStatus;
    }

    public void setErrorStatus(byte ErrorStatus) {
        this.ErrorStatus = ErrorStatus;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int status) {
        this.switchStatus = status;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }
}
