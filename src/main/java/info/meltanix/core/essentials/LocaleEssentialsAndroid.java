/*
 * Finds coordinates in two ways. One sends a place name to the geocoding service and cuts latitude
 * and longitude out of the XML reply with plain string searches. The other picks the freshest
 * recent last-known location from the device's chosen providers. The geocoding path never throws,
 * because every failure collapses to {0.0, 0.0]. The three-argument overload only decides which
 * providers the five-argument one asks.
 */
package info.meltanix.core.essentials;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

public class LocaleEssentialsAndroid {

	/**
	 * Looks the place up with the maps geocoding service; {latitude, longitude}, or {0.0, 0.0}
	 * when nothing is found or the lookup fails.
	 */
	public static double[] getLocation(String place) {
		double[] result = { 0.0, 0.0 };

		try {
			HttpClient httpClient = new DefaultHttpClient();
			// The name is trimmed and URL-encoded, and a null place throws here and ends in the
			// catch below.
			String url = "http://maps.googleapis.com/maps/api/geocode/xml?address=" + URLEncoder.encode(place.trim(), "UTF-8") + "&sensor=true";
			HttpEntity entity = httpClient.execute(new HttpGet(url), new BasicHttpContext()).getEntity();

			if (entity != null) {
				StringBuilder respStr = new StringBuilder();
				InputStream instream = entity.getContent();
				int r;

				while ((r = instream.read()) != -1) {
					respStr.append((char) r);
				}
				instream.close();

				// Tags are searched only from the first <location>, so the first lat and lng after
				// it are the ones taken.
				int location = respStr.indexOf("<location>");

				// Both a status of OK and a location element are required; otherwise the {0.0,
				// 0.0} default stays.
				if (respStr.indexOf("<status>OK</status>") != -1 && location != -1) {
					result = new double[] { Double.parseDouble(tagValue(respStr, "lat", location)), Double.parseDouble(tagValue(respStr, "lng", location)) };
				}
			}
		} catch (Exception e) {
			result = new double[] { 0.0, 0.0 };
		}

		return result;
	}

	private static String tagValue(StringBuilder xml, String tag, int from) {
		// Skips the tag name plus its two angle brackets, so "lat" starts the value 5 characters
		// after the opening "<".
		int start = xml.indexOf("<" + tag + ">", from) + tag.length() + 2;

		return xml.substring(start, xml.indexOf("</" + tag + ">", start)).trim();
	}

	/**
	 * The freshest last known fix of the chosen providers that is no older than maxAge
	 * milliseconds, or null.
	 */
	public static Location getLocation(Context context, long maxAge, boolean network, boolean gps, boolean passive) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean[] chosen = { network, gps, passive };
		String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER };
		Location best = null;

		for (int i = 0; i < providers.length; i++) {
			if (!chosen[i])
				continue;

			Location l = lm.getLastKnownLocation(providers[i]);

			// A location must exist, be at most maxAge ms old and be strictly newer than the best
			// so far. On a tie the earlier provider wins, in the order network, GPS, passive.
			if (l != null && System.currentTimeMillis() - l.getTime() <= maxAge && (best == null || l.getTime() > best.getTime()))
				best = l;
		}

		return best;
	}

	/**
	 * The network provider's fix, or with allProviders the freshest of all providers.
	 */
	public static Location getLocation(Context context, long maxAge, boolean allProviders) {
		return getLocation(context, maxAge, true, allProviders, allProviders);
	}
}
