/*
 * orion-form : les formulaires Orion.
 *  - orion.form.submitParentForm(id) : soumet le formulaire qui contient le champ d'identifiant id
 *    (identifiant JSF, avec ou sans le prefixe de ses conteneurs) ; ecrit par les champs
 *    submittedOnBlur / submitOnChange (AbstractInputPropertyComponent, SelectComponent, SelectOneComponent) ;
 *  - fieldset[data-o-folded] : la legende (icone [role=legend-icon]) plie et deplie [role=fieldset-body] ;
 *  - [data-o-onvalidinput] : le script est execute quand le champ change et que sa saisie est valide ;
 *  - ul[data-o-role=manyCheckbox] : data-o-showby (lignes visibles), data-o-localfilter (filtre local),
 *    data-o-autoscroll (la premiere case cochee est visible) ;
 *  - div[data-o-role=slaveForm].modal : le formulaire esclave s'ouvre en fenetre modale.
 */
var orion = window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    var form = orion.form = orion.form || {};

    function text(key, fallback) {
        var t = orion.i18n[key];
        return t === undefined ? fallback : t;
    }

    /** L'element d'identifiant id ou dont l'identifiant client finit par ":" + id. */
    form.findField = function (id) {
        var el = document.getElementById(id);
        if (el) { return el; }
        var active = document.activeElement;
        if (active && active.id && (active.id === id || active.id.slice(-(id.length + 1)) === ':' + id)) {
            return active;
        }
        var ev = window.event;
        if (ev && ev.target && ev.target.id && ev.target.id.slice(-(id.length + 1)) === ':' + id) {
            return ev.target;
        }
        var found = $('[id$=":' + id.replace(/(["\\])/g, '\\$1') + '"]');
        return found.length ? found[0] : null;
    };

    /** Soumet le formulaire parent du champ id (le premier formulaire de la page a defaut). */
    form.submitParentForm = function (id) {
        var field = id ? form.findField(id) : null;
        var f = field ? (field.form || $(field).closest('form')[0]) : null;
        f = f || document.forms[0];
        if (!f) { return false; }
        $(f).trigger('submit');
        return false;
    };

    form.fieldsets = function (ctx) {
        $(ctx || document).find('fieldset[data-o-folded]').each(function () {
            var $fs = $(this);
            if ($fs.attr('data-o-bound')) { return; }
            $fs.attr('data-o-bound', 'fieldset');
            var $body = $fs.children('[role="fieldset-body"]');
            var $legend = $fs.children('legend');
            var $icon = $legend.find('[role="legend-icon"] i').first();
            function show(folded) {
                $fs.attr('data-o-folded', String(folded)).toggleClass('o-folded', folded);
                $body.toggle(!folded);
                $icon.toggleClass('icon-chevron-down', folded).toggleClass('icon-chevron-up', !folded);
            }
            show($fs.attr('data-o-folded') === 'true');
            if ($icon.length) {
                $legend.addClass('o-foldable').on('click', function () {
                    show($fs.attr('data-o-folded') !== 'true');
                });
            }
        });
    };

    form.manyCheckboxes = function (ctx) {
        $(ctx || document).find('[data-o-role="manyCheckbox"]').each(function () {
            var $list = $(this);
            if ($list.attr('data-o-bound')) { return; }
            $list.attr('data-o-bound', 'manyCheckbox');
            var showBy = parseInt($list.attr('data-o-showby'), 10);
            var $items = $list.find('input[type="checkbox"]').map(function () {
                return $(this).closest('li, tr, label')[0] || this;
            });
            if (showBy > 0 && $items.length > showBy) {
                var h = $($items[0]).outerHeight() || 20;
                $list.addClass('o-scrollable').css({ 'max-height': (h * showBy) + 'px', 'overflow-y': 'auto' });
            }
            if ($list.attr('data-o-localfilter') === 'true') {
                var placeholder = $list.attr('data-o-filter-placeceholder') || text('form.filter', 'Filter');
                var $filter = $('<input type="text" class="o-local-filter"/>').attr('placeholder', placeholder);
                $filter.on('keyup change', function () {
                    var v = $.trim($filter.val()).toLowerCase();
                    $items.each(function () {
                        $(this).toggle(!v || $(this).text().toLowerCase().indexOf(v) >= 0);
                    });
                }).on('keydown', function (e) { if (e.which === 13) { e.preventDefault(); } });
                $list.before($filter);
            }
            if ($list.attr('data-o-autoscroll') === 'true') {
                var first = $list.find('input[type="checkbox"]:checked').first();
                if (first.length) { $list.scrollTop(first.position().top + $list.scrollTop() - $list.position().top); }
            }
        });
    };

    form.onValidInput = function (ctx) {
        $(ctx || document).find('[data-o-onvalidinput]').each(function () {
            var $ctl = $(this);
            if ($ctl.attr('data-o-bound')) { return; }
            $ctl.attr('data-o-bound', 'onvalidinput');
            var script = $ctl.attr('data-o-onvalidinput');
            $ctl.on('change', 'input, select, textarea', function () {
                if (this.checkValidity && !this.checkValidity()) { return; }
                new Function(script).call(this);
            });
        });
    };

    form.slaveForms = function (ctx) {
        $(ctx || document).find('[data-o-role="slaveForm"].modal').each(function () {
            if ($(this).attr('data-o-bound') || !$.fn.modal) { return; }
            $(this).attr('data-o-bound', 'slaveForm').modal({ backdrop: 'static', show: true });
        });
    };

    orion.onInit(function (ctx) {
        form.fieldsets(ctx);
        form.manyCheckboxes(ctx);
        form.onValidInput(ctx);
        form.slaveForms(ctx);
    });
})(jQuery);
