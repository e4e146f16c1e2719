// Injected when a page starts loading, before the page's own scripts: remembers whether a page
// handler called preventDefault on a touch event, so the bridge can report the touch as consumed.
(function () {
    if (window._adobedps_consumed !== undefined) {
        return;
    }
    window._adobedps_consumed = false;
    var preventDefault = Event.prototype.preventDefault;
    Event.prototype.preventDefault = function () {
        if (this.type && this.type.indexOf('touch') === 0) {
            window._adobedps_consumed = true;
        }
        return preventDefault.apply(this, arguments);
    };
})();
