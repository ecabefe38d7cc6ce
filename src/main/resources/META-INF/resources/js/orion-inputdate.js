/*
 * orion-inputdate : les champs date, heure et date-heure (InputDate/InputTime/InputDatetimeRenderer) sont
 * des input HTML5 ; quand le navigateur ne sait pas les saisir, webshim (polyfiller.js) les complete.
 * Les fichiers de webshim (shims/) sont servis par son webjar : /webjars/webshim/<version>/minified/shims/.
 */
var orion = window.orion = window.orion || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    var inputdate = orion.inputdate = orion.inputdate || {};
    inputdate.webshimVersion = '1.15.8';

    /** La racine de l'application, lue dans l'adresse d'un script servi par JSF. */
    inputdate.contextPath = function () {
        var path = null;
        $('script[src*="javax.faces.resource"]').each(function () {
            var m = /^(.*?)(\/faces)?\/javax\.faces\.resource\//.exec($(this).attr('src'));
            if (m) { path = m[1]; return false; }
        });
        return path === null ? '' : path;
    };

    inputdate.polyfill = function () {
        var ws = window.webshim || window.webshims;
        if (!ws || inputdate.started) { return; }
        inputdate.started = true;
        ws.setOptions('basePath', inputdate.contextPath() + '/webjars/webshim/' + inputdate.webshimVersion + '/minified/shims/');
        ws.setOptions('forms-ext', { types: 'date time datetime-local' });
        ws.polyfill('forms forms-ext');
    };

    inputdate.polyfill();

    orion.onInit(function (ctx) {
        if (ctx && ctx !== document && $.fn.updatePolyfill) { $(ctx).updatePolyfill(); }
    });
})(jQuery);
