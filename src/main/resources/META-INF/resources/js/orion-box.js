/*
 * orion-box : les boites (BoxRenderer) article[role=box][data-o-folded][data-o-remember].
 * L'icone de l'en-tete ([role=box-header-icon]) plie et deplie le corps ([role=box-body]) ;
 * avec data-o-remember="true", l'etat est garde pour la session du navigateur (sessionStorage).
 */
var orion = window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    var box = orion.box = orion.box || {};

    function text(key, fallback) {
        var t = orion.i18n[key];
        return t === undefined ? fallback : t;
    }

    function store(key, value) {
        try {
            if (value === undefined) { return window.sessionStorage.getItem(key); }
            window.sessionStorage.setItem(key, value);
        } catch (e) { /* pas de stockage : l'etat n'est pas garde */ }
        return null;
    }

    /** Plie (folded = true) ou deplie la boite. */
    box.fold = function (article, folded) {
        var $box = $(article);
        var $body = $box.find('[role="box-body"]').first();
        var $icon = $box.find('[role="box-header-icon"] i').first();
        $box.attr('data-o-folded', String(folded)).toggleClass('o-folded', folded);
        $body.toggle(!folded);
        $icon.toggleClass('icon-chevron-down', folded).toggleClass('icon-chevron-up', !folded)
            .attr('title', folded ? text('box.unfold', 'Unfold') : text('box.fold', 'Fold'));
        if ($box.attr('data-o-remember') === 'true' && article.id) {
            store('orion.box.' + article.id, String(folded));
        }
    };

    box.toggle = function (article) {
        box.fold(article, $(article).attr('data-o-folded') !== 'true');
    };

    box.init = function (ctx) {
        $(ctx || document).find('article[role="box"]').each(function () {
            var article = this, $box = $(this);
            if ($box.attr('data-o-bound')) { return; }
            $box.attr('data-o-bound', 'box');
            var folded = $box.attr('data-o-folded') === 'true';
            if ($box.attr('data-o-remember') === 'true' && article.id) {
                var kept = store('orion.box.' + article.id);
                if (kept !== null) { folded = kept === 'true'; }
            }
            box.fold(article, folded);
            $box.find('[role="box-header-icon"]').first().addClass('o-clickable').on('click', function (e) {
                e.preventDefault();
                box.toggle(article);
            });
        });
    };

    orion.onInit(box.init);
})(jQuery);
