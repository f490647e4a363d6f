/*
 * Keeps orders in one SQLite table keyed by orderId: insert writes a whole PayOrder, setStatus
 * changes only the status of an existing row, and getOrder reads a row back into a PayOrder. One
 * instance per process, built on the application context, serves all callers.
 */
package com.weltaria.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 订单记录: 一张表，下单时插入，支付结束时记下结果
 */
public class PaySqliteHelper extends SQLiteOpenHelper {

    private static final String TABLE = "pay_order";
    private static PaySqliteHelper instance;

    private PaySqliteHelper(Context context) {
        super(context, "pay_order.db", null, 1);
    }

    /**
     * Keeps the application context, so the singleton never holds an Activity; the context passed
     * on later calls is ignored.
     */
    public static synchronized PaySqliteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PaySqliteHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (orderId TEXT PRIMARY KEY, userId TEXT, productCode TEXT,"
                + " productName TEXT, price REAL, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(PayOrder order) {
        ContentValues values = new ContentValues();
        values.put("orderId", order.orderId);
        values.put("userId", order.userId);
        values.put("productCode", order.productCode);
        values.put("productName", order.productName);
        values.put("price", order.price);
        values.put("status", order.status);
        // CONFLICT_REPLACE makes a second insert with the same orderId overwrite the earlier row
        // instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void setStatus(String orderId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // An unknown orderId matches no row and inserts nothing, so an order that was never
        // inserted stays absent.
        getWritableDatabase().update(TABLE, values, "orderId = ?", new String[]{orderId});
    }

    public PayOrder getOrder(String orderId) {
        // Returns null when no row matches, and try-with-resources closes the cursor on every
        // path; columns are found by name, so their order in the table does not matter.
        try (Cursor c = getReadableDatabase().query(TABLE, null, "orderId = ?", new String[]{orderId}, null, null, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            PayOrder order = new PayOrder();
            order.orderId = orderId;
            order.userId = c.getString(c.getColumnIndexOrThrow("userId"));
            order.productCode = c.getString(c.getColumnIndexOrThrow("productCode"));
            order.productName = c.getString(c.getColumnIndexOrThrow("productName"));
            order.price = c.getFloat(c.getColumnIndexOrThrow("price"));
            order.status = c.getInt(c.getColumnIndexOrThrow("status"));
            return order;
        }
    }
}
