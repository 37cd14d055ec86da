package nj.njiot.frame.bean;

/**
 * 分组(父项)数据: 名称和勾选/编辑标记与子项 GoodsBean 相同
 */
public class StoreBean extends GoodsBean {
}
