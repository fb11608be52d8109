/*
 * Immutable description of a purchase: product id, name, price text and order number, all set once
 * in the constructor. It is Serializable so that it can travel as the "payInfo" intent extra,
 * which GooglePayActivity reads back to get the product id.
 */
package weldefen.android.sdk.pay;

import java.io.Serializable;

/** What a game pays for; the price is a decimal text such as "9.995". */
public class HPayInfo implements Serializable {

	private final String productId;
	private final String productName;
	private final String productPrice;
	private final String orderNO;

	public HPayInfo(String productId, String productName, String productPrice, String orderNO) {
		this.productId = productId;
		this.productName = productName;
		this.productPrice = productPrice;
		this.orderNO = orderNO;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public String getOrderNO() {
		return orderNO;
	}
}
