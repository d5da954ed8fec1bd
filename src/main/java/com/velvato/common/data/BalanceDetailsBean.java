/*
 * Serializable record of one balance entry: its type and trade number.
 */
package com.velvato.common.data;

import java.io.Serializable;

/**
 * 余额明细中的一笔记录。经 Intent 的 "balance_details" 传递，所以可序列化。
 */
public class BalanceDetailsBean implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 明细类型，2 为提现 */
	public int balanceType;
	/** 交易号 */
	public String tradeNo;
}
