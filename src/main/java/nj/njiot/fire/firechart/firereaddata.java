/*
 * Mutable record pairing a date string with one numeric reading; the public fields can also be
 * reached through gettradeDate/settradeDate and gettempvalue/settempvalue.
 */
package nj.njiot.fire.firechart;

public class firereaddata {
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
