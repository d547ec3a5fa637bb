/*
 * Garvevo SDK: the bridge between the ORMMA API (ormma.js) and the SDK's Java side, which the web view exposes as
 * window.ORMMAUtilityControllerBridge. The SDK calls window.ormmaview.fire... to tell the ad of changes.
 */
(function () {
	var bridge = window.ORMMAUtilityControllerBridge;

	window.ormmaview = {
		fireChangeEvent: function (properties) {
			if (window.ormma) {
				window.ormma._change(properties);
			}
		},
		fireErrorEvent: function (message, action) {
			if (window.ormma) {
				window.ormma._error(message, action);
			}
		},
		fireUseCustomClose: function () {
			bridge.useCustomClose(!!(window.ormma && window.ormma.getExpandProperties().useCustomClose));
		},
		open: function (url) {
			bridge.open(url);
		},
		close: function () {
			bridge.close();
		},
		hide: function () {
			bridge.hide();
		},
		show: function () {
			bridge.show();
		},
		expand: function (dimensions, url, properties) {
			bridge.expand(JSON.stringify(dimensions || {}), url || null, JSON.stringify(properties || {}));
		},
		resize: function (width, height) {
			bridge.resize(width, height);
		},
		useCustomClose: function (use) {
			bridge.useCustomClose(!!use);
		},
		playVideo: function (url, p) {
			p = p || {};
			bridge.playVideo(url, !!p.audioMuted, p.autoPlay !== false, !!p.loop, p.exitOnFinish !== false,
					p.controls !== false);
		}
	};

	// the size of a simple ad's image, for banners that fit their image
	window.addEventListener('load', function () {
		var image = document.images[0];
		if (image && image.naturalWidth) {
			bridge.imageSize(image.naturalWidth, image.naturalHeight);
		}
	});
})();
