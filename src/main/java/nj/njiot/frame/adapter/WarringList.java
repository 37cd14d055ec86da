/*
 * Holds one warning message string, shown as a row by WarringListAdapt.
 */
package nj.njiot.frame.adapter;

public class WarringList {
    private String WarringIfno;

    public WarringList(String WarringIfno){
        this.WarringIfno=WarringIfno;
    }

    public String getWarringIfno(){
        return WarringIfno;
    }

    public void setWarringIfno(String WarringIfno){
        this.WarringIfno=WarringIfno;
    }
}
