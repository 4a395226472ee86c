package cn.js.icode.common.payment;

/**
 * 支付数据，交给 {@link IMessageHandler} 的回调。
 **/
public class Bill {
}
