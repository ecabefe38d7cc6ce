/*
 * orion-page : la page Orion (PageRenderer). La page ecrit "var ORION_SESSION_TIMEOUT = <secondes>;" ;
 * passe ce delai sans echange avec le serveur, un bandeau dit que la session a expire.
 */
var orion = window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    var page = orion.page = orion.page || {};
    var timer = null;

    /** (Re)lance le compte a rebours de la session. */
    page.watchSession = function () {
        if (timer) { clearTimeout(timer); timer = null; }
        var seconds = window.ORION_SESSION_TIMEOUT;
        if (typeof seconds !== 'number' || seconds <= 0) { return; }
        timer = setTimeout(page.sessionExpired, seconds * 1000);
    };

    page.sessionExpired = function () {
        if ($('.o-session-expired').length) { return; }
        var t = orion.i18n['core.sessionExpired'] || 'Session expired';
        var $a = $('<div class="alert alert-error o-page-alert o-session-expired"/>').text(t);
        $('body').prepend($a);
    };

    $(function () {
        page.watchSession();
        if (window.jsf && jsf.ajax) {
            jsf.ajax.addOnEvent(function (data) { if (data.status === 'success') { page.watchSession(); } });
        }
    });
})(jQuery);
