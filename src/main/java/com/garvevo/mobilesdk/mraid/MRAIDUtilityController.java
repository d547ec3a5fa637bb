package com.garvevo.mobilesdk.mraid;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.utils.AssetsUtils;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;
import com.garvevo.mobilesdk.view.video.MRAIDVideoPlayer;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The Java side of the ad's script bridge: the web view exposes it to js/ormma_bridge.js as
 * "ORMMAUtilityControllerBridge". The methods marked {@link JavascriptInterface} are the calls the ad's scripts make
 * (sizes in density independent pixels); they are carried out through the {@link MRAIDViewCallback} of the view.
 */
public class MRAIDUtilityController {

	private static final LogUtil LOGGER = LogUtil.getInstance(MRAIDUtilityController.class);

	private final MRAIDViewCallback viewCallback;
	private final Context context;
	private final Monitors monitors;
	private final AssetsUtils assetsUtils;
	private final MRAIDKeyboardController keyboardController;
	private float density = 1.0f;
	private int maxWidth = -1;
	private int maxHeight = -1;
	private OnImageSizeCallback imageSizeCallback;

	public MRAIDUtilityController(MRAIDViewCallback viewCallback, Context context, Monitors monitors) {
		this.viewCallback = viewCallback;
		this.context = context;
		this.monitors = monitors;
		this.assetsUtils = new AssetsUtils(context);
		this.keyboardController = new MRAIDKeyboardController(viewCallback);
	}

	/**
	 * Copies one of the SDK's class path files (scripts, HTML stub, images) to the application's files.
	 *
	 * @return the path of the copy
	 */
	public String copyTextFromJarIntoAssetDir(String alias, String source) throws IOException {
		return assetsUtils.copyTextFromJarIntoAssetDir(alias, source);
	}

	public MRAIDKeyboardController getMraidKeyboardController() {
		return keyboardController;
	}

	/** The callback receives the image size the ad's page reports once it has loaded. */
	public void getImageSize(OnImageSizeCallback callback) {
		this.imageSizeCallback = callback;
	}

	/** Sets the largest size, in pixels, the ad may expand to. */
	public void setMaxSize(int width, int height) {
		this.maxWidth = width;
		this.maxHeight = height;
	}

	/**
	 * Tells the loaded ad its initial state: default state, its size, the maximum and screen sizes and its place.
	 */
	public void init(float density, MRAIDController.Dimensions container) {
		this.density = density;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = container != null ? container.width : 0;
		int height = container != null ? container.height : 0;
		String size = "{ width: " + dip(width) + ", height: " + dip(height) + " }";
		String screen = "{ width: " + dip(metrics.widthPixels) + ", height: " + dip(metrics.heightPixels) + " }";
		String max = maxWidth > 0 ? "{ width: " + dip(maxWidth) + ", height: " + dip(maxHeight) + " }" : screen;
		String position = "{ x: " + dip(container != null ? container.x : 0) + ", y: "
				+ dip(container != null ? container.y : 0) + ", width: " + dip(width) + ", height: " + dip(height) + " }";
		viewCallback.injectJavaScript("window.ormmaview.fireChangeEvent({ state: 'default', network: '"
				+ (monitors.getNetworkMonitor().isDeviceConnected() ? "online" : "offline") + "', size: " + size
				+ ", maxSize: " + max + ", screenSize: " + screen + ", defaultPosition: " + position
				+ ", supports: ['level-1', 'level-2', 'screen', 'orientation', 'network', 'video', 'inlineVideo'] });");
	}

	/** Stops whatever the controller listens to. */
	public void stopAllListeners() {
		imageSizeCallback = null;
	}

	@JavascriptInterface
	public void open(String url) {
		viewCallback.open(url);
	}

	@JavascriptInterface
	public void close() {
		viewCallback.close();
	}

	@JavascriptInterface
	public void hide() {
		viewCallback.hide();
	}

	@JavascriptInterface
	public void show() {
		viewCallback.show();
	}

	/**
	 * @param dimensions JSON { x, y, width, height }; a missing size takes the maximum size
	 * @param url        the page to show in the expanded view, or none to keep the ad
	 * @param properties JSON of the expand properties (useBackground, backgroundColor, backgroundOpacity,
	 *                   lockOrientation, useCustomClose, isModal)
	 */
	@JavascriptInterface
	public void expand(String dimensions, String url, String properties) {
		try {
			JSONObject dim = new JSONObject(dimensions == null ? "{}" : dimensions);
			JSONObject props = new JSONObject(properties == null ? "{}" : properties);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();

			MRAIDController.Dimensions expanded = new MRAIDController.Dimensions();
			expanded.x = px(dim.optInt("x", 0));
			expanded.y = px(dim.optInt("y", 0));
			expanded.width = dim.optInt("width", 0) > 0 ? px(dim.getInt("width"))
					: (maxWidth > 0 ? maxWidth : metrics.widthPixels);
			expanded.height = dim.optInt("height", 0) > 0 ? px(dim.getInt("height"))
					: (maxHeight > 0 ? maxHeight : metrics.heightPixels);

			ExpandProperties expandProperties = new ExpandProperties();
			expandProperties.setUseBackground(props.optBoolean("useBackground", false));
			if (props.has("backgroundColor")) {
				String color = props.getString("backgroundColor");
				expandProperties.setBackgroundColor(color.startsWith("#") ? Color.parseColor(color) : props.getInt("backgroundColor"));
			}
			if (props.has("backgroundOpacity")) {
				expandProperties.setBackgroundOpacity(props.getDouble("backgroundOpacity"));
			}
			expandProperties.setLockOrientation(props.optBoolean("lockOrientation", false));
			expandProperties.setUseCustomClose(props.optBoolean("useCustomClose", false));
			expandProperties.setModal(props.optBoolean("isModal", false));
			expandProperties.setWidth(expanded.width);
			expandProperties.setHeight(expanded.height);

			viewCallback.expand(expanded, url, expandProperties);
		} catch (Exception e) {
			LOGGER.e("Invalid expand call.", e);
			viewCallback.onError("Invalid expand call: " + e.getMessage());
		}
	}

	@JavascriptInterface
	public void resize(int width, int height) {
		viewCallback.resize(px(width), px(height));
	}

	@JavascriptInterface
	public void useCustomClose(boolean useCustomClose) {
		viewCallback.onUseCustomCloseFired(useCustomClose);
	}

	@JavascriptInterface
	public void playVideo(String url, boolean audioMuted, boolean autoPlay, boolean loop, boolean exitOnFinish,
			boolean controls) {
		viewCallback.playVideo(url,
				new MRAIDVideoPlayer.VideoPlaybackProperties(audioMuted, autoPlay, loop, exitOnFinish, controls));
	}

	/** The page reports the natural size of the ad's image. */
	@JavascriptInterface
	public void imageSize(int width, int height) {
		OnImageSizeCallback callback = imageSizeCallback;
		if (callback != null) {
			callback.onImageSize(width, height);
		}
	}

	private int px(int dip) {
		return (int) (dip * density);
	}

	private int dip(int px) {
		return (int) (px / density);
	}
}
