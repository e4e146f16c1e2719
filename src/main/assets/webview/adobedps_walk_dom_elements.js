// Injected when a page has loaded: walks the document and hands links that would open a new
// window (a target other than _self) to the native overlay bridge instead.
(function () {
    function openInNewWindow(e) {
        e.preventDefault();
        _adobedps_native_overlay.openInNewWindow(this.href);
    }

    function walk(node) {
        for (var child = node.firstElementChild; child; child = child.nextElementSibling) {
            if (child.tagName === 'A' && child.target && child.target !== '_self' && !child._adobedps_walked) {
                child._adobedps_walked = true;
                child.addEventListener('click', openInNewWindow, false);
            }
            walk(child);
        }
    }

    walk(document.documentElement);
})();
