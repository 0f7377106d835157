package com.cn.ralronor.yzx.tool.rong.msg;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 商品消息: a goods card in a chat. image is a path under CloubApi.SERVLET_URL_IMAGE, goodsId opens
 * ShopDescAct; extra marks the side that sent it ("0" user, "1" master) like the other messages.
 */
@MessageTag("YZX:GoodsMsg")
public class GoodsMessage extends MessageContent {
    public String image;
    public String name;
    public String remark;
    public String goodsId;
    public String extra;
}
