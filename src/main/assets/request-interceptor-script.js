// Injected after each page load: reports every form submission and XMLHttpRequest to the app
// through RequestInterceptorHelper, so that the app can send the request itself.
(function () {
    if (window.__requestInterceptorInstalled) return;
    window.__requestInterceptorInstalled = true;
    var helper = window.RequestInterceptorHelper;
    if (!helper) return;

    function formBody(form) {
        var parts = [];
        for (var i = 0; i < form.elements.length; i++) {
            var e = form.elements[i];
            if (!e.name || e.disabled) continue;
            if ((e.type === 'checkbox' || e.type === 'radio') && !e.checked) continue;
            parts.push(encodeURIComponent(e.name) + '=' + encodeURIComponent(e.value));
        }
        return parts.join('&');
    }

    document.addEventListener('submit', function (event) {
        var form = event.target;
        helper.setCurrentRequestMethod((form.method || 'GET').toUpperCase());
        helper.setCurrentPostData(formBody(form));
    }, true);

    var open = XMLHttpRequest.prototype.open;
    var send = XMLHttpRequest.prototype.send;
    XMLHttpRequest.prototype.open = function (method) {
        this.__method = method;
        return open.apply(this, arguments);
    };
    XMLHttpRequest.prototype.send = function (body) {
        helper.setCurrentRequestMethod((this.__method || 'GET').toUpperCase());
        helper.setCurrentPostData(body == null ? '' : String(body));
        return send.apply(this, arguments);
    };
})();
