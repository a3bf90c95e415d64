/*
 * Draws the AR screen's overlay layers, and each layer has its own field. A show method inflates
 * its layout into the given container only while that field is null, so repeated calls add no
 * duplicates. The matching remove detaches the layer and clears the field, so the next show
 * inflates a fresh copy. Progress updates reach a layer only while it is shown. The flashlight
 * toggle and the tap on the model layer forward events to Unity through UntityHeper.
 */
package com.drasalio.arplifyshowcase.api;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drasalio.arplifyshowcase.QCARViewActivity;
import com.drasalio.arplifyshowcase.heper.UntityHeper;
import com.prirevio.R;

/**
 * 默认的 AR 界面：每个 show 往容器里加一层覆盖 view，对应的 remove 把它拿掉。
 */
public class DefaultUI implements UIInface {

	// 闪光灯栏里显示当前 campaign 名字的 TextView
	public static final int CAMPAIGN_NAME_ID = R.id.qcar_campaign_name;

	/**
	 * Each field holds one layer. Null means that layer is not currently in a container.
	 */
	private View splashV, initV, loadPressV, flashV, finderV, gameV, loadingV, webV;

	// Each QCARViewActivity without a UI set makes its own DefaultUI: each layer is inflated in,
	// and the AR-list button handed to, the activity whose container it is shown in.
	public DefaultUI(QCARViewActivity activity) {
	}

	/**
	 * Inflating with the container as parent lets the layout params apply. attachToRoot is false,
	 * so the call returns the layer itself rather than the container, and the layer is then added
	 * explicitly.
	 */
	private View add(ViewGroup mViewGroup, int layout) {
		View v = LayoutInflater.from(mViewGroup.getContext()).inflate(layout, mViewGroup, false);
		mViewGroup.addView(v);
		return v;
	}

	@Override
	public void startSplash(ViewGroup mViewGroup) {
		if (splashV == null) {
			splashV = add(mViewGroup, R.layout.qcar_splash);
		}
	}

	@Override
	public void removeSplash(ViewGroup mViewGroup) {
		// Clearing the field after removal is what lets the next startSplash inflate again.
		// Without it, the null check would skip a view that is no longer attached.
		mViewGroup.removeView(splashV);
		splashV = null;
	}

	@Override
	public void showInitLayer(ViewGroup mViewGroup) {
		if (initV == null) {
			initV = add(mViewGroup, R.layout.qcar_init);
		}
	}

	@Override
	public void removeInitLayer(ViewGroup mViewGroup) {
		mViewGroup.removeView(initV);
		initV = null;
	}

	@Override
	public void updateInitPress(int progress) {
		// This is ignored when the init layer is not shown, so progress sent before showInitLayer
		// or after removal is dropped.
		if (initV != null) {
			((ProgressBar) initV.findViewById(R.id.qcar_init_progressBar)).setProgress(progress);
		}
	}

	@Override
	public void showLoadArProgress(ViewGroup mViewGroup) {
		if (loadPressV == null) {
			loadPressV = add(mViewGroup, R.layout.qcar_load_progress);
		}
	}

	@Override
	public void removeARloadPress(ViewGroup mViewGroup) {
		mViewGroup.removeView(loadPressV);
		loadPressV = null;
	}

	@Override
	public void updateARloadPress(int progress) {
		// For example, progress 45 sets the bar to 45 and the label to 正在加载 45%.
		if (loadPressV != null) {
			((ProgressBar) loadPressV.findViewById(R.id.qcar_load_progressBar)).setProgress(progress);
			((TextView) loadPressV.findViewById(R.id.qcar_load_txt)).setText("正在加载 " + progress + "%");
		}
	}

	@Override
	public void showFlashLight(ViewGroup mViewGroup) {
		// The AR-list button's listener is the container's context cast directly. That context
		// must therefore implement View.OnClickListener, or showing this layer throws
		// ClassCastException.
		if (flashV == null) {
			flashV = add(mViewGroup, R.layout.qcar_flashlight);
			ToggleButton flash = (ToggleButton) flashV.findViewById(R.id.qcar_flash_btn);
			flash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Sends the toggle state to Unity as the text true or false under
					// Action_show_flashlight.
					UntityHeper.sendUntityMessage("Action_show_flashlight", isChecked + "");
				}
			});
			// AR 列表按钮交给 activity 处理
			flashV.findViewById(R.id.qcar_arlist_btn).setOnClickListener((View.OnClickListener) mViewGroup.getContext());
		}
	}

	@Override
	public void removeFlashLight(ViewGroup mViewGroup) {
		mViewGroup.removeView(flashV);
		flashV = null;
	}

	@Override
	public void showTargetFinder(ViewGroup mViewGroup) {
		if (finderV == null) {
			finderV = add(mViewGroup, R.layout.qcar_target_finder);
		}
	}

	@Override
	public void removeTargetFinder(ViewGroup mViewGroup) {
		mViewGroup.removeView(finderV);
		finderV = null;
	}

	@Override
	public void showGameobject(final ViewGroup mViewGroup) {
		if (gameV == null) {
			gameV = add(mViewGroup, R.layout.qcar_gameobject);
			// 移除场景中的模型
			gameV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unity is told to clear the scene first, and then the layer is dropped.
					// mViewGroup is the container captured from the showGameobject call that set
					// this listener.
					UntityHeper.sendUntityMessage("Event_remove_scene", "");
					removeGameobject(mViewGroup);
				}
			});
		}
	}

	@Override
	public void removeGameobject(ViewGroup mViewGroup) {
		mViewGroup.removeView(gameV);
		gameV = null;
	}

	@Override
	public void showLoading(ViewGroup mViewGroup) {
		if (loadingV == null) {
			loadingV = add(mViewGroup, R.layout.qcar_loading);
		}
	}

	@Override
	public void removeLoading(ViewGroup mViewGroup) {
		mViewGroup.removeView(loadingV);
		loadingV = null;
	}

	@Override
	public View showWebView(ViewGroup mViewGroup, String url) {
		// An existing layer is reused. Even so, a new client is set and url is loaded on every
		// call, so a second call navigates the same WebView.
		if (webV == null) {
			webV = add(mViewGroup, R.layout.qcar_webview);
		}
		// The root of qcar_webview must itself be a WebView for this cast to work.
		WebView web = (WebView) webV;
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// another app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
		return webV;
	}

	@Override
	public void removeWebView(ViewGroup mViewGroup) {
		mViewGroup.removeView(webV);
		webV = null;
	}
}
