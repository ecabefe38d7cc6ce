/*
 * orion-table : les tableaux table[role=grid] (TableRenderer).
 *  - th[data-o-sortable=true] : tri par colonne (tablesorter.js) ; th[data-o-filterable=true] : filtre par
 *    colonne (widget "filter" de powertable.js) ;
 *  - tbody[data-o-grouprowsby=N] : les lignes alternent par groupes de N (classe o-group-alt) ;
 *  - tr[data-o-inspected=true] : la ligne consultee (classe o-inspected).
 */
var orion = window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    var table = orion.table = orion.table || {};

    function text(key, fallback) {
        var t = orion.i18n[key];
        return t === undefined ? fallback : t;
    }

    table.groupRows = function ($table) {
        $table.children('tbody[data-o-grouprowsby]').each(function () {
            var n = parseInt($(this).attr('data-o-grouprowsby'), 10);
            if (!(n > 1)) { return; }
            $(this).children('tr').each(function (i) {
                $(this).toggleClass('o-group-alt', Math.floor(i / n) % 2 === 1);
            });
        });
    };

    table.sorter = function ($table) {
        var $ths = $table.find('thead th');
        var sortable = $ths.filter('[data-o-sortable="true"]').length > 0;
        var filterable = $ths.filter('[data-o-filterable="true"]').length > 0;
        if (!$.fn.tablesorter || !(sortable || filterable) || !$table.children('thead').length) { return; }
        $ths.each(function () {
            var $th = $(this);
            $th.toggleClass('sorter-false', $th.attr('data-o-sortable') !== 'true');
            $th.toggleClass('filter-false', $th.attr('data-o-filterable') !== 'true');
        });
        var widgets = (filterable && $.tablesorter && $.tablesorter.filter) ? ['filter'] : [];
        $table.tablesorter({
            widgets: widgets,
            widgetOptions: { filter_placeholder: { search: text('table.filter', 'Filter') } }
        });
        $table.on('sortEnd filterEnd', function () {
            table.groupRows($table);
            $table.trigger('orion:tablechange');
        });
    };

    table.init = function (ctx) {
        $(ctx || document).find('table[role="grid"]').each(function () {
            var $table = $(this);
            $table.find('tr[data-o-inspected="true"]').addClass('o-inspected');
            table.groupRows($table);
            if ($table.attr('data-o-bound')) { return; }
            $table.attr('data-o-bound', 'table');
            table.sorter($table);
        });
    };

    orion.onInit(table.init);
})(jQuery);
