/*
 * orion-loader : div[role=page-loader][data-o-delaytime] (PageLoaderRenderer), cache au depart, se montre
 * avec un indicateur (spin.js) quand la page part vers le serveur (soumission ou lien) et que la reponse
 * tarde plus de data-o-delaytime ms.
 */
var orion = window.orion = window.orion || {};

(function ($) {
    var loader = orion.loader = orion.loader || {};
    var timer = null, spinner = null;

    loader.show = function () {
        var $l = $('[role="page-loader"]').first();
        if (!$l.length) { return; }
        $l.addClass('o-loading').show();
        if (window.Spinner && !spinner) { spinner = new window.Spinner({ lines: 13, length: 10, width: 4, radius: 14 }).spin($l[0]); }
    };

    loader.hide = function () {
        if (timer) { clearTimeout(timer); timer = null; }
        if (spinner) { spinner.stop(); spinner = null; }
        $('[role="page-loader"]').removeClass('o-loading').hide();
    };

    loader.start = function () {
        var $l = $('[role="page-loader"]').first();
        if (!$l.length || timer) { return; }
        var delay = parseInt($l.attr('data-o-delaytime'), 10);
        timer = setTimeout(function () { timer = null; loader.show(); }, isNaN(delay) ? 500 : delay);
    };

    $(window).on('beforeunload', loader.start).on('pageshow', loader.hide);
    $(function () { loader.hide(); });
})(jQuery);
