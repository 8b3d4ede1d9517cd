// Stand-in for the Google Mobile Ads SDK's PublisherAdRequest (ad services are not rebuilt here).
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

	public static class Builder {
		/**
		 * Only build is offered, unlike the SDK's builder.
		 */
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
