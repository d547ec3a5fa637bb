/*
 * Garvevo SDK: the MRAID 1.0 API (window.mraid) for ads written against MRAID, carried out by the ORMMA API
 * (ormma.js). The SDK sets the placement type once the ad has loaded.
 */
(function () {
	var ormma = window.ormma;
	var placementType = 'inline';

	window.mraid = {
		getVersion: function () { return '1.0'; },
		setPlacementType: function (type) { placementType = type; },
		getPlacementType: function () { return placementType; },
		addEventListener: ormma.addEventListener,
		removeEventListener: ormma.removeEventListener,
		getState: ormma.getState,
		isViewable: ormma.isViewable,
		getExpandProperties: ormma.getExpandProperties,
		setExpandProperties: ormma.setExpandProperties,
		useCustomClose: ormma.useCustomClose,
		open: ormma.open,
		close: ormma.close,
		expand: function (url) { ormma.expand(null, url); }
	};
})();
