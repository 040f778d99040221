// Stand-in for the ad SDK (net.talterel.sdk): one ad record as AdcDetailActivity shows it.
package net.talterel.sdk.data;

import java.io.Serializable;

public class AdcAdData implements Serializable {
	private final String title, marketName, category, cvCondition, description, detail, linkUrl, imageIcon, marketId;
	private final int price, oldPrice;
	private final float point;

	public AdcAdData(String title, String marketName, String category, int price, int oldPrice, float point,
			String cvCondition, String description, String detail, String linkUrl, String imageIcon, String marketId) {
		this.title = title;
		this.marketName = marketName;
		this.category = category;
		this.price = price;
		this.oldPrice = oldPrice;
		this.point = point;
		this.cvCondition = cvCondition;
		this.description = description;
		this.detail = detail;
		this.linkUrl = linkUrl;
		this.imageIcon = imageIcon;
		this.marketId = marketId;
	}

	public String getTitle() { return title; }
	public String getMarketName() { return marketName; }
	public String getCategory() { return category; }
	public int getPrice() { return price; }
	/** -1 when no earlier price is known. */
	public int getOldPrice() { return oldPrice; }
	public float getPoint() { return point; }
	public String getCvCondition() { return cvCondition; }
	public String getDescription() { return description; }
	public String getDetail() { return detail; }
	public String getLinkUrl() { return linkUrl; }
	public String getImageIcon() { return imageIcon; }
	public String getMarketId() { return marketId; }
}
