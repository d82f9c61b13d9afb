/*
 * Builds an order record from a JSON object, filling absent keys with defaults, and defines
 * equality and hashing over id, amount and order status so that orders can be compared or used as
 * set and map keys.
 */
package app.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单
 *
 */
public class Order {

    private int pos = 0;
    private String id;      // 订单id
    private int freeDate = -1;
    private String amount;  // 价钱
    private String currencyType;
    private int orderStatus = -1;   // 订单状态
    private int sequence;

    /**
     * pos and sequence come from the caller, not from the JSON.
     */
    public Order(int pos, int sequence, JSONObject obj) throws JSONException {
        this.pos = pos;
        this.id = obj.has("id") ? obj.getString("id") : "";
        // -1 marks a missing free_date, as it does for order_status below.
        this.freeDate = obj.has("free_date") ? obj.getInt("free_date") : -1;
        // Amount is kept as a string; a missing key yields "0.00".
        this.amount = (obj.has("amount") ? obj.getString("amount") : "0.00");
        this.currencyType = obj.has("currency_type") ? obj.getString("currency_type") : "";
        this.orderStatus = obj.has("order_status") ? obj.getInt("order_status") : -1;
        this.sequence = sequence;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Order) {
            Order order = (Order)obj;
            // Equality looks at id, amount and order status together.
            return orderStatus == order.orderStatus && id.equals(order.id) && amount.equals(order.amount);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields that equals compares, so equal orders hash alike; pos,
        // freeDate, currencyType and sequence affect neither.
        return (id.hashCode() * 31 + amount.hashCode()) * 31 + orderStatus;
    }

    @Override
    public String toString() {
        return "[id = " + id + " amount = " + amount + " order_status = " + orderStatus + "]";
    }
}
