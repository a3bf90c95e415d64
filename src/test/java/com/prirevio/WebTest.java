/*
 * Robolectric tests that drive WebActivity through its WebView shadow and back-key events, and
 * ViewImageActivity through its Gallery. open starts the activity with a url extra and records the
 * first loaded page in the shadow's history. follow sends a tapped link through the page's
 * WebViewClient and records that page too. back sends one full key press. A test must make every
 * navigation through open or follow, because only those two fill the history that back then walks.
 */
package com.prirevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.prirevio.activity.ADActivity;
import com.prirevio.activity.ProductActivity;
import com.prirevio.activity.ViewImageActivity;
import com.prirevio.activity.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** WebActivity with a web address, and the image viewer. */
public class WebTest extends AppTestBase {

	static WebActivity open(String url) {
		WebActivity w = start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url));
		shadowOf(web(w)).pushEntryToHistory(shadowOf(web(w)).getLastLoadedUrl()); // the browser's history (not kept by the shadow)
		return w;
	}

	static WebView web(WebActivity w) {
		return (WebView) w.findViewById(R.id.webview);
	}

	/** A link tapped on the page: the page's client loads it, the browser's history gets it. */
	static void follow(WebActivity w, String url) {
		shadowOf(web(w)).getWebViewClient().shouldOverrideUrlLoading(web(w), url);
		// The assertion shows that the client called loadUrl itself. The history push comes after
		// it, so the history holds only pages that were actually loaded.
		assertEquals(url, shadowOf(web(w)).getLastLoadedUrl());
		shadowOf(web(w)).pushEntryToHistory(url);
	}

	static void back(WebActivity w) {
		// A down and an up event are both sent, as a real back press arrives, so the activity sees
		// the whole press whichever event it handles.
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void webPageGoesBackThroughItsHistoryThenCloses() {
		WebActivity w = open("http://www.modaro.example/promo.html");
		assertEquals("http://www.modaro.example/promo.html", web(w).getUrl());
		follow(w, "http://www.shop.example/item/1.html");
		assertEquals("http://www.shop.example/item/1.html", web(w).getUrl());
		// There are two pages in the history here, so this press goes back one page and the
		// activity stays open.
		back(w);
		assertEquals("http://www.modaro.example/promo.html", web(w).getUrl());
		assertFalse(w.isFinishing());
		// Nothing comes before the first page, so this press finishes the activity, and the
		// assertion after it shows that no other activity is started in its place.
		back(w);
		assertTrue(w.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void backFromATaobaoClickPageClosesAndTheAdPageClosesToHome() {
		// The page starts on an s.click.taobao.com address. After one followed link, a single back
		// press closes the activity instead of going back to the first page.
		WebActivity w = open("http://s.click.taobao.com/t?e=1");
		follow(w, "http://www.shop.example/item/1.html");
		back(w);
		assertTrue(w.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		ADActivity ad = start(ADActivity.class, new Intent(RuntimeEnvironment.getApplication(), ADActivity.class)
				.putExtra("image", "http://www.app-portal.example/img/ad_1.png")
				.putExtra("url", "http://www.modaro.example/promo.html").putExtra("duration", 60));
		ad.findViewById(R.id.ui_ad_image).performClick();
		// The ad click starts a page intent with fromAD set to true. Starting WebActivity from
		// that same intent shows that closing such a page opens ProductActivity instead of just
		// finishing.
		Intent page = nextStarted();
		assertTrue(page.getBooleanExtra("fromAD", false));
		WebActivity fromAd = start(WebActivity.class, page);
		back(fromAd);
		assertTrue(fromAd.isFinishing());
		assertEquals(ProductActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void imageViewerShowsTheImagesFromTheChosenOne() throws Exception {
		JSONArray data = new JSONArray();
		for (int i = 1; i <= 3; i++) {
			// Three images are built, good_1_1 to good_1_3, each 320 by 240.
			data.put(new JSONObject().put("gal", "http://www.app-portal.example/img/good_1_" + i + ".png").put("width", 320).put("height", 240));
		}
		ViewImageActivity v = start(ViewImageActivity.class, new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class)
				.putExtra("data", data.toString()).putExtra("bundle.key.data", 2));
		Gallery gallery = (Gallery) v.findViewById(R.id.ui_gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(2, gallery.getSelectedItemPosition());
		// The drawable is set later than the selection, so the test waits for it rather than
		// asserting at once.
		assertTrue(waitFor(() -> gallery.getSelectedView() != null
				&& ((ImageView) gallery.getSelectedView().findViewById(R.id.ui_item)).getDrawable() != null));
	}
}
