/*
 * Keeps one static SQLite connection to the order_info table and uses it to record purchase orders
 * and read them back per user. init opens the connection from the shared GameDB helper and must
 * run before the other calls; purge closes it and clears it. The read methods and saveOrderInfo
 * skip their query and return null, an empty list or false while the connection is null.
 * saveOrderInfo inserts an order that starts open, closeOrder later stamps it closed with its
 * outcome, and getUnclosedOrder returns the rows still open. The two writes share a class-wide
 * lock, and SQL errors are logged instead of thrown.
 */
package com.minelor.engine.utils.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.minelor.engine.consts.PaymentChannel;
import com.minelor.engine.utils.store.OrderInfo;
import com.minelor.engine.utils.system.DebugUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DBUtils {
	private static final String TAG = "DBUtils";
	private static final boolean DEBUG = false;

	/**
	 * The one connection every method uses; it is null until init runs and again after purge.
	 */
	private static SQLiteDatabase mDb = null;

	public static void closeOrder(String userName, String orderId,
			boolean isSucceeded) {
		// Same lock as saveOrderInfo, so the two writes do not run at the same time on the shared
		// connection.
		synchronized (DBUtils.class) {
			// 记录订单到数据库
			try {
				// The row must match both user and order id, and if none matches nothing changes
				// and no error is raised; close_date is the current local time as year-month-day
				// hour:minute:second text, and success is stored as 1 or 0.
				mDb.execSQL(
						"UPDATE order_info SET is_closed=1 , close_date=? , is_succeeded=? WHERE user_name = ? and order_id = ?",
						new Object[] {
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
										.format(new Date()),
								isSucceeded ? 1 : 0, userName, orderId });
			} catch (SQLException e) {
				DebugUtil.LogException(TAG, e);
			}
		}
	}

	/**
	 * Returns item_name from the first row matching both ids, or null when no row matches or no
	 * connection is open; the cursor is closed on both paths.
	 */
	public static String getOrderItemName(String userName, String orderId) {
		if (mDb != null) {
			Cursor cur = mDb.rawQuery(
					"SELECT item_name FROM order_info WHERE order_id = ? AND user_name = ?",
					new String[] { orderId, userName });
			if (cur.moveToNext()) {
				String itemName = cur.getString(0);
				cur.close();
				return itemName;
			}
			cur.close();
		}
		return null;
	}

	/**
	 * Returns a list that is never null, holding one OrderInfo per open row (is_closed = 0) for
	 * this user, and empty when none match or no connection is open.
	 */
	public static ArrayList<OrderInfo> getUnclosedOrder(String userName) {
		ArrayList<OrderInfo> result = new ArrayList<OrderInfo>();

		if (mDb != null) {
			Cursor cur = mDb.rawQuery(
					"SELECT * FROM order_info WHERE user_name = ? AND is_closed = 0",
					new String[] { userName });
			while (cur.moveToNext()) {
				OrderInfo oInfo = new OrderInfo();
				// Columns are found by name, so their order in the table does not matter.
				oInfo.setOrderId(cur.getString(cur.getColumnIndex("order_id")));
				oInfo.setItemId(cur.getString(cur.getColumnIndex("item_id")));
				oInfo.setUserName(cur.getString(cur.getColumnIndex("user_name")));
				// payment_channel is stored as an integer and mapped back through
				// PaymentChannel.valueOf.
				oInfo.setPaymentChannel(PaymentChannel.valueOf(cur.getInt(cur
						.getColumnIndex("payment_channel"))));
				oInfo.setItemName(cur.getString(cur.getColumnIndex("item_name")));
				oInfo.setSerialNum(cur.getString(cur.getColumnIndex("serial_num")));
				// Integer flags become booleans: 0 is false and any other value is true.
				oInfo.setSucceeded(cur.getInt(cur.getColumnIndex("is_succeeded")) == 0 ? false
						: true);
				oInfo.setCreateDate(cur.getString(cur.getColumnIndex("create_date")));
				oInfo.setCloseDate(cur.getString(cur.getColumnIndex("close_date")));
				oInfo.setClosed(cur.getInt(cur.getColumnIndex("is_closed")) == 0 ? false
						: true);

				result.add(oInfo);
			}
			cur.close();
		}
		return result;

	}

	/**
	 * Opens the database file, creating its schema on first use, through the GameDB singleton.
	 */
	public static void init() {
		mDb = GameDB.sharedDB().getWritableDatabase();
	}

	public static void purge() {
		mDb.close();
		mDb = null;
	}

	public static void saveOrderInfo(OrderInfo orderInfo) {
		synchronized (DBUtils.class) {
			try {
				if (mDb != null) {
					// Only the six identifying columns are written; is_succeeded, is_closed and
					// create_date take their table defaults, so a new order starts open,
					// unsucceeded and stamped with its insert time.
					mDb.execSQL(
							"INSERT INTO order_info(order_id, item_id, user_name, payment_channel, item_name, serial_num) VALUES(?, ?, ?, ?, ?, ?);",
							new Object[] { orderInfo.getOrderId(),
									orderInfo.getItemId(),
									orderInfo.getUserName(),
									orderInfo.getPaymentChannel().value(),
									orderInfo.getItemName(),
									orderInfo.getSerialNum() });
				}
			} catch (SQLException e) {
				DebugUtil.LogException(TAG, e);
			}
		}
	}

	/**
	 * Counts rows with this order id across all users and returns true when there is at least one.
	 */
	public boolean isOrderSaved(String orderId) {
		if (mDb != null) {
			Cursor cur = mDb.rawQuery(
					"SELECT count(*) FROM order_info where order_id = ?",
					new String[] { orderId });
			if (cur.moveToFirst() && cur.getInt(0) > 0) {
				cur.close();
				return true;
			}
			cur.close();
		}
		return false;
	};

}
