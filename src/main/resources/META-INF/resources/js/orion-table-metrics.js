/*
 * orion-table-metrics : span[role=table-metric][data-o-source][data-o-what][data-o-precision]
 * (TableMetricRenderer) affiche la somme (sum), la moyenne (average, avg), le nombre (count), le minimum
 * (min) ou le maximum (max) des cellules visibles de la colonne data-o-source du tableau qui le contient :
 * les td dont l'attribut headers nomme la source, sinon la colonne du th d'identifiant source ; une cellule
 * modifiable compte pour la valeur de son champ, et le calcul suit ses changements.
 */
var orion = window.orion = window.orion || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    var metrics = orion.tableMetrics = orion.tableMetrics || {};

    /** "1 234,5" ou "1234.5" -> 1234.5 ; NaN si la cellule ne contient pas de nombre. */
    metrics.parse = function (s) {
        s = $.trim(String(s)).replace(/[\s\u00a0\u202f]/g, '');
        if (s.indexOf(',') >= 0 && s.indexOf('.') >= 0) { s = s.replace(/\./g, ''); }
        s = s.replace(',', '.').replace(/[^0-9.+\-eE]/g, '');
        return s === '' ? NaN : parseFloat(s);
    };

    function cells($table, source) {
        var $body = $table.children('tbody').children('tr:visible');
        var $byHeaders = $body.children('td').filter(function () {
            return (' ' + ($(this).attr('headers') || '') + ' ').indexOf(' ' + source + ' ') >= 0;
        });
        if ($byHeaders.length) { return $byHeaders; }
        var th = null;
        $table.find('thead th').each(function () {
            if (this.id === source || this.id.slice(-(source.length + 1)) === ':' + source) { th = this; }
        });
        if (!th) { return $(); }
        var index = 0;
        $(th).prevAll('th, td').each(function () { index += parseInt($(this).attr('colspan'), 10) || 1; });
        return $body.map(function () { return $(this).children('td').get(index); });
    }

    metrics.compute = function (span) {
        var $span = $(span), $table = $span.closest('table');
        var source = $span.attr('data-o-source') || '';
        if (!$table.length) {
            $table = $('table').filter(function () { return $(this).find('th').filter(function () { return this.id === source; }).length > 0; }).first();
        }
        var what = ($span.attr('data-o-what') || 'sum').toLowerCase();
        var precision = parseInt($span.attr('data-o-precision'), 10);
        var values = [];
        cells($table, source).each(function () {
            // cellule modifiable : la valeur de son champ
            var $field = $(this).find('input, select, textarea').first();
            var v = metrics.parse($field.length ? $field.val() : $(this).text());
            if (!isNaN(v)) { values.push(v); }
        });
        var result;
        if (what === 'count') {
            result = values.length;
            precision = 0;
        } else if (!values.length) {
            result = NaN;
        } else if (what === 'min') {
            result = Math.min.apply(Math, values);
        } else if (what === 'max') {
            result = Math.max.apply(Math, values);
        } else {
            result = 0;
            $.each(values, function (i, v) { result += v; });
            if (what === 'average' || what === 'avg' || what === 'mean') { result = result / values.length; }
        }
        if (isNaN(result)) { $span.text(''); return result; }
        var lang = document.documentElement.lang || undefined;
        var digits = isNaN(precision) ? undefined : precision;
        try {
            $span.text(result.toLocaleString(lang, { minimumFractionDigits: digits, maximumFractionDigits: digits === undefined ? 2 : digits }));
        } catch (e) {
            $span.text(digits === undefined ? String(result) : result.toFixed(digits));
        }
        return result;
    };

    metrics.init = function (ctx) {
        $(ctx || document).find('span[role="table-metric"]').each(function () {
            var span = this, $table = $(span).closest('table');
            metrics.compute(span);
            if (!$(span).attr('data-o-bound')) {
                $(span).attr('data-o-bound', 'metric');
                $table.on('orion:tablechange change', function () { metrics.compute(span); });
            }
        });
    };

    orion.onInit(metrics.init);
})(jQuery);
