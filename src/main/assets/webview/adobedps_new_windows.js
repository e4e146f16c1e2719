// Injected when a page has loaded: window.open hands the (absolute) URL to the native overlay
// bridge, which navigates the reader, opens the page or hands it to another app.
(function () {
    window.open = function (url) {
        if (url) {
            var link = document.createElement('a');
            link.href = url;
            _adobedps_native_overlay.openInNewWindow(link.href);
        }
        return null;
    };
})();
