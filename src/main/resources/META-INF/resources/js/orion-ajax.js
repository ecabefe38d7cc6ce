/*
 * orion-ajax : les rappels des requetes ajax que les comportements Orion ecrivent
 *  - orion.ajax.ab(s, e, n, ex, re, op) remplace mojarra.ab (ExtendedAjaxBehaviorRenderer) ;
 *  - orion.ajax.onevent(data, renderIds) et orion.ajax.onerrors(data) (AjaxBehaviorRenderer).
 * Pendant une requete, un indicateur (spin.js s'il est la) tourne sur la page ; apres chaque reponse
 * reussie, les initialisations Orion (orion.inits) sont relancees sur les elements remplaces.
 */
var orion = window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    var ajax = orion.ajax = orion.ajax || {};
    var pending = 0, spinner = null, $busy = null;

    function text(key, fallback) {
        var t = orion.i18n[key];
        return t === undefined ? fallback : t;
    }

    function startBusy() {
        pending++;
        if (pending > 1) { return; }
        $('body').addClass('o-ajax-busy');
        if (window.Spinner) {
            $busy = $('<div class="o-ajax-spinner"/>').css({ position: 'fixed', top: '50%', left: '50%', zIndex: 2000 }).appendTo('body');
            spinner = new window.Spinner({ lines: 11, length: 6, width: 3, radius: 8 }).spin($busy[0]);
        }
    }

    function stopBusy() {
        pending = Math.max(0, pending - 1);
        if (pending > 0) { return; }
        $('body').removeClass('o-ajax-busy');
        if (spinner) { spinner.stop(); spinner = null; }
        if ($busy) { $busy.remove(); $busy = null; }
    }

    function reinit() {
        for (var i = 0; i < orion.inits.length; i++) {
            try { orion.inits[i](document); } catch (e) { if (window.console) { console.error(e); } }
        }
    }

    /** Rappel "onevent" : data.status vaut begin, complete puis success. */
    ajax.onevent = function (data, renderIds) {
        if (!data) { return; }
        if (data.status === 'begin') {
            startBusy();
        } else if (data.status === 'complete') {
            stopBusy();
        } else if (data.status === 'success') {
            if (!ajax.listening) { reinit(); }
            $(document).trigger('orion:ajaxsuccess', [data, renderIds]);
        }
    };

    /** Rappel "onerror" : httpError, serverError, emptyResponse, malformedXML. */
    ajax.onerrors = function (data) {
        stopBusy();
        var detail = data ? (data.errorMessage || data.description || data.errorName || data.status || '') : '';
        if (window.console) { console.error('orion.ajax', data); }
        var msg = text('core.ajaxError', 'Ajax error') + (detail ? ' : ' + detail : '');
        var $a = $('<div class="alert alert-error o-page-alert"><button type="button" class="close">&times;</button></div>');
        $a.append($('<span/>').text(msg));
        $a.find('.close').on('click', function () { $a.remove(); });
        $('body').prepend($a);
    };

    /** Comme mojarra.ab, avec les rappels Orion quand les options n'en donnent pas. */
    ajax.ab = function (s, e, n, ex, re, op) {
        op = op || {};
        if (!op.onevent) { op.onevent = function (data) { ajax.onevent(data, re); }; }
        if (!op.onerror) { op.onerror = ajax.onerrors; }
        if (window.mojarra && window.mojarra.ab) {
            return window.mojarra.ab(s, e, n, ex, re, op);
        }
        if (n) { op['javax.faces.behavior.event'] = n; }
        if (ex) { op.execute = ex; }
        if (re) { op.render = re; }
        return jsf.ajax.request(s, e, op);
    };

    /** jsf.ajax.request avec les rappels Orion. */
    ajax.request = function (source, event, options) {
        options = options || {};
        var userEvent = options.onevent;
        options.onevent = function (data) { ajax.onevent(data, options.render); if (userEvent) { userEvent(data); } };
        if (!options.onerror) { options.onerror = ajax.onerrors; }
        return jsf.ajax.request(source, event, options);
    };

    // les requetes ajax JSF ordinaires (f:ajax) relancent aussi les initialisations
    $(function () {
        if (window.jsf && jsf.ajax && !ajax.listening) {
            ajax.listening = true;
            jsf.ajax.addOnEvent(function (data) {
                if (data.status === 'success') { reinit(); }
            });
        }
    });
})(jQuery);
