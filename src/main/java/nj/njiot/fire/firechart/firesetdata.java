/*
 * Same shape as firereaddata: a date string and one double reading, exposed both as public fields
 * and through getter and setter pairs.
 */
package nj.njiot.fire.firechart;

public class firesetdata {
    public String tradeDate;  //日期
    public double value;   //温度，电压

    public String gettradeDate(){
        return tradeDate;
    }

    public void settradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public double gettempvalue(){
        return value;
    }

    public void settempvalue(double value) {
        this.value = value;
    }

}
