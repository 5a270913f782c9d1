/*
 * Read-only order record. alipayInfo and wechatPayInfo carry the request for each way of paying,
 * which an unpaid order holds.
 */
package app.api;

/**
 * One of the user's orders (AccountManager.fetchOrders). An unpaid one carries what each way of
 * paying needs: Alipay's signed order string and WeChat Pay's request as JSON {"xml": {...}}.
 */
public class UserEntry {

    private String id;
    private String title;
    /**
     * The price is kept as text and is not parsed into a number here.
     */
    private String price;
    private boolean paid;
    private String alipayInfo;
    private String wechatPayInfo;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getAlipayInfo() {
        return alipayInfo;
    }

    public String getWechatPayInfo() {
        return wechatPayInfo;
    }
}
