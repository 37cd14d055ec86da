/*
 * Holds a goods id and a store id as private fields, with no accessors.
 */
package nj.njiot.frame.bean;

public class CartBean {

    private String goodsid;//商品id
    private String storeid;

}
