package cn.js.icode.common.payment;

import cn.js.icode.common.exception.ICodeException;

/**
 * 钱包转账业务通知处理器
 * 
 **/
public interface IMessageHandler {
	/**
	 * 支付成功回调方法
	 * @param session
	 * @param bill 当前支付数据
	 * @return
	 * @throws ICodeException
	 */
	boolean onPaySuccess(Object session,Bill bill) throws ICodeException;
	
	/**
	 * 支付失败回调方法
	 * @param session
	 * @param bill 当前支付数据
	 * @return
	 * @throws ICodeException
	 */
	boolean onPayFailure(Object session,Bill bill) throws ICodeException;
	
	/**
	 * 退款成功回调方法
	 * @param session
	 * @param bill 当前支付数据
	 * @return
	 * @throws ICodeException
	 */
	boolean onRefundSuccess(Object session,Bill bill) throws ICodeException;
	
	/**
	 * 退款失败回调方法
	 * @param session
	 * @param bill 当前支付数据
	 * @return
	 * @throws ICodeException
	 */
	boolean onRefundFailure(Object session,Bill bill) throws ICodeException;
}
