/*
 * Picker item pairing an int id with a display string. getPickerViewText returns cardNo, so
 * setCardNo changes what the picker shows the next time it reads the item.
 */
package nj.njiot.framewater_dev;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 设备选择器的一项: 从机编号和显示的名称
 */
public class DevBean implements IPickerViewData {
    private int id;
    private String cardNo;

    public DevBean(int id, String cardNo) {
        this.id = id;
        this.cardNo = cardNo;
    }

    public int getId() {
        return id;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    @Override
    public String getPickerViewText() {
        return cardNo;
    }
}
