/*
 * Downloads one clip for offline reading and rewrites clip HTML so its stylesheet and images point
 * at locally fetched copies. loadClipContentFromNet builds the content URL for the current screen
 * width and decides whether pictures are wanted from a saved preference and the Wi-Fi state. It
 * then hands the work to ClipCenter. Both methods call the shared downloader's checkWait, so a
 * paused downloader blocks them between steps.
 */
package com.zalrabex.offline.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrabex.business.ClipCenter;
import com.zalrabex.models.Clip;
import com.zalrabex.net.NetInterface;
import com.zalrabex.net.NetUtils;
import com.zalrabex.util.Utils;
import com.zalrabex.util.constants.GlobalCache;

import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ClipDownLoader {

	Clip clip = null;
	Context context;
	SingleThreadDownLoader downLoader;

	public ClipDownLoader(Context context, SingleThreadDownLoader downLoader,
			Clip clip) {
		this.context = context;
		this.downLoader = downLoader;
		this.clip = clip;
	}

	public void loadClipContentFromNet() {
		String clipId = clip.getId();
		String clipContentURL = NetInterface.getClipContentURL(context, clipId,
				GlobalCache.mScreenW);
		ClipCenter clipCenter = new ClipCenter(context);

		try {
			// Blocks here while the downloader is paused, before any request starts.
			downLoader.checkWait();
			SharedPreferences sp = context.getSharedPreferences("TYPE",
					Context.MODE_PRIVATE);
			// AUTO fetches pictures only on Wi-Fi, NONE never fetches them, and any other stored
			// value keeps them on.
			String offlinePicType = sp.getString("TYPE", "AUTO");
			boolean hasPic = true;
			if ("AUTO".equals(offlinePicType)) {
				hasPic = NetUtils.isWifi(context);
			} else if ("NONE".equals(offlinePicType)) {
				hasPic = false;
			}
			clipCenter.getClipContent(context.getApplicationContext(), clipId,
					clipContentURL, true, hasPic);
			downLoader.checkWait();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String fetchHTMLImages(String html, boolean withPic) {
		if (html == null || html.length() == 0) {
			return html;
		}
		// Maps each remote image URL to its downloaded location, so a picture used several times
		// in one page is fetched only once.
		HashMap<String, String> imgURLs = new HashMap<String, String>();
		Document doc = Jsoup.parse(html);
		Elements cssLink = doc.select("link");
		// Only the first link element is rewritten; later ones keep their remote href.
		if (cssLink.size() > 0) {
			Element css = cssLink.get(0);
			String href = css.attr("href");

			// Values that already start with file are taken as local and are not fetched; the
			// image loop below applies the same test.
			if (!href.startsWith("file")) {
				String hrefDownload = Utils.fetchImageViaHttp(href, "href");
				if (hrefDownload != null) {
					css.attr("href", hrefDownload);
				}
			}
		}
		if (withPic) {
			Elements imgs = doc.select("img");
			for (int i = 0; i < imgs.size(); i++) {
				Element img = imgs.get(i);
				// real_src takes precedence over src when both are present.
				String src = img.attr("real_src");
				if (src == null || src.equals("")) {// fall back to src when real_src is absent
					src = img.attr("src");
				}

				if (!src.startsWith("file")) {
					String new_src = imgURLs.get(src);
					if (new_src == null) {
						// Pausing is checked before each new download, but not for images whose
						// URL is already in the map.
						downLoader.checkWait();
						new_src = Utils.fetchImageViaHttp(src, "content_image");
						// If the fetch returns null, the img keeps its remote attributes.
						if (new_src != null) {
							imgURLs.put(src, new_src);
							img.attr("src", new_src);
							img.attr("real_src", new_src);
						}
					} else {
						img.attr("src", new_src);
						img.attr("real_src", new_src);
					}
				}
			}
		}
		return doc.html();
	}
}
