/*
 * orion-messages : la liste des messages div[role=messages-list][data-o-pagesize][data-o-todisplay]
 * (MessagesListRenderer) et son pager div[role=messages-pager] (MessagesPagerRenderer) : la liste montre
 * data-o-pagesize messages a la fois, le pager passe d'une page a l'autre et filtre par gravite ;
 * un message lie a un champ (lien #...-a) y met le curseur.
 */
var orion = window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    var messages = orion.messages = orion.messages || {};

    function text(key, fallback) {
        var t = orion.i18n[key];
        return t === undefined ? fallback : t;
    }

    /** La gravite d'un message, lue dans ses classes. */
    messages.severity = function (el) {
        var c = ' ' + (el.className || '').toLowerCase() + ' ';
        if (/error|danger|fatal/.test(c)) { return 'error'; }
        if (/warn/.test(c)) { return 'warn'; }
        if (/info|success/.test(c)) { return 'info'; }
        return 'warn';
    };

    function render($list, $pager) {
        var size = parseInt($list.attr('data-o-pagesize'), 10) || 0;
        var filter = $list.data('oFilter') || 'all';
        var $all = $list.children('div');
        var $shown = $all.filter(function () { return filter === 'all' || messages.severity(this) === filter; });
        var pages = size > 0 ? Math.max(1, Math.ceil($shown.length / size)) : 1;
        var page = Math.min($list.data('oPage') || 0, pages - 1);
        $list.data('oPage', page);
        $all.hide();
        $shown.each(function (i) { if (size <= 0 || Math.floor(i / size) === page) { $(this).show(); } });
        if (!$pager || !$pager.length) { return; }
        $pager.empty();
        var severities = {};
        $all.each(function () { severities[messages.severity(this)] = true; });
        var kinds = $.grep(['error', 'warn', 'info'], function (k) { return severities[k]; });
        if (kinds.length > 1) {
            var $filters = $('<div class="btn-group o-messages-filter"/>');
            $.each(['all'].concat(kinds), function (i, k) {
                $('<button type="button" class="btn btn-mini"/>').text(text('messages.filter.' + k, k))
                    .toggleClass('active', k === filter)
                    .on('click', function () { $list.data('oFilter', k).data('oPage', 0); render($list, $pager); })
                    .appendTo($filters);
            });
            $pager.append($filters);
        }
        if (pages > 1) {
            var $nav = $('<div class="btn-group o-messages-pages"/>');
            $('<button type="button" class="btn btn-mini"/>').attr('title', text('messages.previous', 'Previous'))
                .html('&lsaquo;').prop('disabled', page === 0)
                .on('click', function () { $list.data('oPage', page - 1); render($list, $pager); }).appendTo($nav);
            $('<span class="btn btn-mini disabled o-messages-page"/>')
                .text(text('messages.page', '{0} / {1}').replace('{0}', page + 1).replace('{1}', pages)).appendTo($nav);
            $('<button type="button" class="btn btn-mini"/>').attr('title', text('messages.next', 'Next'))
                .html('&rsaquo;').prop('disabled', page >= pages - 1)
                .on('click', function () { $list.data('oPage', page + 1); render($list, $pager); }).appendTo($nav);
            $pager.append($nav);
        }
    }

    messages.init = function (ctx) {
        var $pagers = $(document).find('[role="messages-pager"]');
        $(ctx || document).find('[role="messages-list"]').each(function (i) {
            var $list = $(this);
            if ($list.attr('data-o-todisplay') === 'false') { $list.hide(); }
            var $pager = $list.parent().find('[role="messages-pager"]').first();
            if (!$pager.length) { $pager = $pagers.eq(i); }
            render($list, $pager);
        });
    };

    $(document).on('click', '[role="messages-list"] a[href^="#"]', function () {
        var anchor = document.getElementById($(this).attr('href').substring(1));
        if (anchor) {
            var $field = $(anchor).nextAll().find('input, select, textarea').addBack().filter('input, select, textarea').first();
            if ($field.length) { setTimeout(function () { $field.focus(); }, 0); }
        }
    });

    orion.onInit(messages.init);
})(jQuery);
