/*
 * orion-autocomplete : la saisie assistee (ValueCompleteRenderer). Le champ div[role=control] contient
 * l'input (<id>-out) et la liste ul[role=complete] (<id>-data, data-o-render-oncomplete).
 * Des data-o-minlength caracteres tapes, une requete ajax (parametre params = "<id>-evt=start",
 * execute = le champ et data-o-execute) fait rendre la liste ; le choix d'un element (clic, Entree)
 * met son data-o-value dans le champ et envoie "<id>-evt=end,<data-o-hash>", qui rend la liste et
 * data-o-render-oncomplete.
 */
var orion = window.orion = window.orion || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    var complete = orion.autocomplete = orion.autocomplete || {};

    function request(input, options) {
        if (!window.jsf || !jsf.ajax) { return; }
        if (orion.ajax && orion.ajax.request) { orion.ajax.request(input, null, options); }
        else { jsf.ajax.request(input, null, options); }
    }

    function list(container) {
        return $(document.getElementById(container.id + '-data'));
    }

    complete.hide = function (container) {
        list(container).addClass('hide').removeClass('o-complete-open');
    };

    complete.show = function (container) {
        var $ul = list(container);
        var input = document.getElementById(container.id + '-out');
        // sous le champ (le libelle peut le preceder dans le conteneur)
        if (input) { $ul.css({ left: input.offsetLeft + 'px', top: (input.offsetTop + input.offsetHeight) + 'px' }); }
        if ($ul.children('li').length) { $ul.removeClass('hide').addClass('o-complete-open'); }
    };

    complete.start = function (container, input) {
        var execute = $.trim(input.id + ' ' + ($(container).attr('data-o-execute') || ''));
        request(input, {
            execute: execute,
            render: container.id + '-data',
            params: container.id + '-evt=start',
            onevent: function (data) { if (data.status === 'success') { complete.show(container); } }
        });
    };

    complete.select = function (container, input, li) {
        var $li = $(li);
        complete.hide(container);
        if ($li.is('[data-o-novalue]')) { return; }
        input.value = $li.attr('data-o-value');
        var execute = $.trim(input.id + ' ' + ($(container).attr('data-o-execute') || ''));
        var render = $.trim(container.id + '-data ' + (list(container).attr('data-o-render-oncomplete') || ''));
        request(input, {
            execute: execute,
            render: render,
            params: container.id + '-evt=end,' + $li.attr('data-o-hash')
        });
    };

    complete.init = function (ctx) {
        $(ctx || document).find('ul[role="complete"]').each(function () {
            var container = $(this).parent()[0];
            if (!container || !container.id || $(container).attr('data-o-bound')) { return; }
            $(container).attr('data-o-bound', 'complete').addClass('o-complete');
            var input = document.getElementById(container.id + '-out') || $(container).find('input[type="text"], input:not([type])')[0];
            if (!input) { return; }
            input.setAttribute('autocomplete', 'off');
            var timer = null;
            var min = parseInt($(container).attr('data-o-minlength'), 10);
            if (isNaN(min)) { min = 1; }
            $(input).on('keydown', function (e) {
                var $ul = list(container), open = $ul.hasClass('o-complete-open');
                var $items = $ul.children('li'), $active = $items.filter('.active');
                if (!open) { return; }
                if (e.which === 40 || e.which === 38) {
                    e.preventDefault();
                    var i = $items.index($active) + (e.which === 40 ? 1 : -1);
                    i = (i + $items.length) % $items.length;
                    $items.removeClass('active').eq(i).addClass('active');
                } else if (e.which === 13) {
                    e.preventDefault();
                    if ($active.length) { complete.select(container, input, $active[0]); }
                } else if (e.which === 27) {
                    complete.hide(container);
                }
            }).on('keyup', function (e) {
                if ($.inArray(e.which, [13, 27, 38, 40, 9, 16, 17, 18, 37, 39]) >= 0) { return; }
                if (timer) { clearTimeout(timer); }
                if (input.value.length < min) { complete.hide(container); return; }
                timer = setTimeout(function () { timer = null; complete.start(container, input); }, 300);
            }).on('blur', function () {
                setTimeout(function () { complete.hide(container); }, 200);
            });
            $(container).on('mousedown', 'ul[role="complete"] li', function (e) {
                e.preventDefault();
                complete.select(container, input, this);
            }).on('click', 'ul[role="complete"] a', function (e) { e.preventDefault(); });
        });
    };

    orion.onInit(complete.init);
})(jQuery);
