/*
 * orion-splitPanel : le panneau partage (SplitPanelRenderer). La poignee div.foldSplitPane (pull-left
 * avant les colonnes, pull-right apres) masque la premiere (gauche) ou la derniere (droite) colonne
 * du panneau ; les autres prennent la place (classe o-split-expanded).
 */
var orion = window.orion = window.orion || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    var split = orion.splitPanel = orion.splitPanel || {};

    function panes($panel) {
        return $panel.children().not('.foldSplitPane');
    }

    /** Masque (hidden = true) ou montre la colonne repliable du panneau. */
    split.fold = function (handle, hidden) {
        var $handle = $(handle), $panel = $handle.parent();
        var left = $handle.hasClass('pull-left');
        var $panes = panes($panel);
        var $target = left ? $panes.first() : $panes.last();
        $target.toggleClass('o-split-hidden', hidden);
        $panes.not($target).toggleClass('o-split-expanded', hidden);
        $panel.toggleClass('o-split-folded', hidden);
        $handle.attr('data-o-folded', String(hidden)).find('i').first()
            .toggleClass('icon-chevron-left', left ? !hidden : hidden)
            .toggleClass('icon-chevron-right', left ? hidden : !hidden);
    };

    split.init = function (ctx) {
        $(ctx || document).find('.foldSplitPane').each(function () {
            var handle = this;
            if ($(handle).attr('data-o-bound')) { return; }
            $(handle).attr('data-o-bound', 'splitPanel').on('click', function () {
                split.fold(handle, $(handle).attr('data-o-folded') !== 'true');
            });
        });
    };

    orion.onInit(split.init);
})(jQuery);
