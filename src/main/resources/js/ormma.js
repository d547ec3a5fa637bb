/*
 * Garvevo SDK: the ORMMA API (window.ormma) that rich media ads call; it works through window.ormmaview
 * (ormma_bridge.js). Sizes are in density independent pixels.
 */
(function () {
	var view = window.ormmaview;
	var listeners = {};
	var properties = {
		state: 'loading',
		network: 'online',
		viewable: false,
		size: { width: 0, height: 0 },
		maxSize: { width: 0, height: 0 },
		screenSize: { width: 0, height: 0 },
		defaultPosition: { x: 0, y: 0, width: 0, height: 0 },
		supports: []
	};
	var expandProperties = {
		useBackground: false,
		backgroundColor: '#ffffff',
		backgroundOpacity: 1.0,
		lockOrientation: false,
		useCustomClose: false,
		isModal: true
	};

	function fire(event, args) {
		var list = (listeners[event] || []).slice();
		for (var i = 0; i < list.length; i++) {
			list[i].apply(null, args);
		}
	}

	window.ormma = {
		_change: function (changed) {
			var wasLoading = properties.state === 'loading';
			for (var key in changed) {
				if (changed.hasOwnProperty(key)) {
					properties[key] = changed[key];
				}
			}
			if (changed.viewable !== undefined) {
				fire('viewableChange', [changed.viewable]);
			}
			if (changed.network !== undefined) {
				fire('networkChange', [changed.network !== 'offline', changed.network]);
			}
			if (changed.size) {
				fire('sizeChange', [changed.size.width, changed.size.height]);
			}
			if (changed.state) {
				fire('stateChange', [changed.state]);
				if (wasLoading && changed.state !== 'loading') {
					fire('ready', []);
				}
			}
		},
		_error: function (message, action) {
			fire('error', [message, action]);
		},
		addEventListener: function (event, listener) {
			(listeners[event] = listeners[event] || []).push(listener);
		},
		removeEventListener: function (event, listener) {
			var list = listeners[event] || [];
			for (var i = list.length - 1; i >= 0; i--) {
				if (!listener || list[i] === listener) {
					list.splice(i, 1);
				}
			}
		},
		getVersion: function () { return '1.1.0'; },
		getState: function () { return properties.state; },
		getNetwork: function () { return properties.network; },
		isViewable: function () { return properties.viewable; },
		getSize: function () { return properties.size; },
		getMaxSize: function () { return properties.maxSize; },
		getScreenSize: function () { return properties.screenSize; },
		getDefaultPosition: function () { return properties.defaultPosition; },
		supports: function (feature) { return properties.supports.indexOf(feature) >= 0; },
		getExpandProperties: function () { return expandProperties; },
		setExpandProperties: function (changed) {
			for (var key in changed) {
				if (changed.hasOwnProperty(key)) {
					expandProperties[key] = changed[key];
				}
			}
		},
		open: function (url) { view.open(url); },
		close: function () { view.close(); },
		hide: function () { view.hide(); },
		show: function () { view.show(); },
		expand: function (dimensions, url) { view.expand(dimensions, url, expandProperties); },
		resize: function (width, height) { view.resize(width, height); },
		useCustomClose: function (use) {
			expandProperties.useCustomClose = !!use;
			view.useCustomClose(use);
		},
		playVideo: function (url, videoProperties) { view.playVideo(url, videoProperties); }
	};
})();
