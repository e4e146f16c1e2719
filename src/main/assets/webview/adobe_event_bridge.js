// Injected when a page has loaded: reports every touch to the native overlay bridge with the
// scroll offsets of the scrolled element under the finger and the finger's movement, so the
// viewer can tell the page's own scrolling from a page swipe.
(function () {
    if (window._adobedps_event_bridge) {
        return;
    }
    window._adobedps_event_bridge = true;
    var isApi15 = VALUE_FROM_JAVA__IS_API_15;
    var lastX = 0, lastY = 0;

    function scrolledElement(node) {
        for (; node && node !== document; node = node.parentNode) {
            if (node.scrollLeft > 0 || node.scrollTop > 0) {
                return node;
            }
        }
        return null;
    }

    function report(e) {
        var touch = (e.changedTouches && e.changedTouches[0]) || e;
        var x = Math.round(touch.screenX || 0), y = Math.round(touch.screenY || 0);
        if (e.type === 'touchstart') {
            lastX = x;
            lastY = y;
        }
        var deltaX = lastX - x, deltaY = lastY - y;
        lastX = x;
        lastY = y;
        var scrolled = scrolledElement(e.target);
        var scrollX = scrolled ? scrolled.scrollLeft : 0, scrollY = scrolled ? scrolled.scrollTop : 0;
        var consumed = e.defaultPrevented || window._adobedps_consumed === true;
        window._adobedps_consumed = false;
        if (isApi15 && e.type === 'touchmove' && !consumed) {
            consumed = _adobedps_native_overlay.api15CanScroll(scrollX, scrollY, deltaX, deltaY);
        }
        _adobedps_native_overlay.jsEvent(e.type, scrollX, scrollY, deltaX, deltaY, consumed);
    }

    ['touchstart', 'touchmove', 'touchend', 'touchcancel', 'touchleave'].forEach(function (type) {
        window.addEventListener(type, report, false);
    });
})();
