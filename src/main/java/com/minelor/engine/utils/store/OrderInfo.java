/*
 * Mutable record of one store order. The four-argument constructor sets the user, order id, item
 * and payment channel; status flags, serial number and dates are filled in later through setters.
 * toString joins the fields into one line for logging.
 */
package com.minelor.engine.utils.store;

import com.minelor.engine.consts.PaymentChannel;

public class OrderInfo {

	private PaymentChannel paymentChannel;
	
	private String orderId = "";
	/**
	 * Unlike the other strings, this has no default, so it stays null after the no-argument
	 * constructor.
	 */
	private String itemId;
	private String itemName = "";
	private String userName = "";
	
	private String serialNum = "";
	
	/**
	 * Both flags start false and are set independently; nothing ties setting closed to a close
	 * date or to success.
	 */
	private boolean isSucceeded = false;
	private boolean isClosed = false;
	
	private String createDate = "";
	private String closeDate = "";
	
	public OrderInfo() {
		
	}
	
	public OrderInfo(String userName, String orderId, String itemId,
			PaymentChannel paymentChannel) {
		this.userName = userName;
		this.orderId = orderId;
		this.itemId = itemId;
		this.paymentChannel = paymentChannel;
	}

	public String getCloseDate() {
		return closeDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getOrderId() {
		return orderId;
	}

	public PaymentChannel getPaymentChannel() {
		return paymentChannel;
	}

	public String getSerialNum() {
		return serialNum;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isClosed() {
		return isClosed;
	}

	public boolean isSucceeded() {
		return isSucceeded;
	}

	public void setCloseDate(String closeDate) {
		this.closeDate = closeDate;
	}

	public void setClosed(boolean isClosed) {
		this.isClosed = isClosed;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPaymentChannel(PaymentChannel paymentChannel) {
		this.paymentChannel = paymentChannel;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public void setSucceeded(boolean isSucceeded) {
		this.isSucceeded = isSucceeded;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * itemId is left out of the text, and the booleans print as "true" or "false"; for order "A1"
	 * with empty names the output begins "orderId: A1, itemName: , userName: ," and ends with a
	 * newline.
	 */
	@Override
	public String toString() {
        return String.format(
                "orderId: %s, itemName: %s, userName: %s, paymentChannel: %s, serialNum: %s, isSuccessed: %s, isClosed: %s, createDate: %s, closeDate: %s \n",
                orderId, itemName, userName, paymentChannel.toString()
                , serialNum, String.valueOf(isSucceeded), String.valueOf(isClosed), createDate, closeDate);
    }
}
