/*
 * orion-popover : les bulles (popover Bootstrap 2) d'Orion.
 *  - orion.popover.attach(el, options) : une bulle sur el, fermee par un clic ailleurs ou Echap ;
 *  - orion.form.popOverHelp(ctx) : les aides (HelpRenderer) a[role=help-tooltip], dont le contenu est
 *    le span[role=help-tooltip-content] cache et la largeur data-o-size="spanN" ;
 *  - les messages d'un champ (MessageRenderer) span[role=input-tooltip] : les label[role=input-mesg]
 *    s'affichent dans une bulle au survol de l'icone.
 */
var orion = window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    var popover = orion.popover = orion.popover || {};
    orion.form = orion.form || {};

    popover.available = function () { return !!($.fn.popover && $.fn.tooltip); };

    /** Ferme toutes les bulles ouvertes, sauf celle de keep. */
    popover.closeAll = function (keep) {
        $('[data-o-popover="open"]').each(function () {
            if (this !== keep) { $(this).popover('hide').attr('data-o-popover', 'closed'); }
        });
    };

    /** Pose une bulle sur el ; options : title, content (html), trigger (click|hover), size (spanN). */
    popover.attach = function (el, options) {
        var $el = $(el);
        if (!popover.available() || $el.attr('data-o-popover')) { return $el; }
        var size = options.size ? ' ' + options.size : '';
        $el.attr('data-o-popover', 'closed').popover({
            html: true,
            trigger: options.trigger || 'click',
            placement: options.placement || 'right',
            title: options.title || '',
            content: options.content || '',
            container: 'body',
            template: '<div class="popover o-popover' + size + '"><div class="arrow"></div>' +
                '<h3 class="popover-title"></h3><div class="popover-content"></div></div>'
        });
        if ((options.trigger || 'click') === 'click') {
            $el.on('click', function (e) {
                e.preventDefault();
                var open = $el.attr('data-o-popover') === 'open';
                popover.closeAll(this);
                $el.attr('data-o-popover', open ? 'closed' : 'open');
            });
        }
        return $el;
    };

    /** Les aides de la page (ou de ctx). */
    orion.form.popOverHelp = function (ctx) {
        $(ctx || document).find('a[role="help-tooltip"]').each(function () {
            var $help = $(this);
            var $content = $help.find('[role="help-tooltip-content"]').first();
            if (!popover.available()) {
                // sans Bootstrap, un clic affiche le contenu sous l'aide
                if (!$help.attr('data-o-popover')) {
                    $help.attr('data-o-popover', 'inline').on('click', function (e) {
                        e.preventDefault(); $content.toggleClass('hide');
                    });
                }
                return;
            }
            popover.attach(this, {
                title: $help.attr('title') || '',
                content: function () { return $content.html(); },
                size: $content.attr('data-o-size')
            });
        });
    };

    /** Les messages de validation des champs. */
    popover.inputMessages = function (ctx) {
        $(ctx || document).find('span[role="input-tooltip"]').each(function () {
            var $tip = $(this);
            var $labels = $tip.find('label[role="input-mesg"]');
            var $control = $tip.closest('[role="control"]');
            $control.removeClass('o-msg-error o-msg-fatal o-msg-warn o-msg-info');
            $labels.each(function () { $control.addClass('o-msg-' + $(this).attr('data-o-severity')); });
            if (!$labels.length || !popover.available() || $tip.attr('data-o-popover')) { return; }
            var html = $.map($labels.get(), function (l) {
                return '<div class="o-input-mesg o-' + $(l).attr('data-o-severity') + '">' + $('<span/>').text($(l).text()).html() + '</div>';
            }).join('');
            popover.attach(this, { content: html, trigger: 'hover', placement: 'top' });
        });
    };

    $(document).on('click', function (e) {
        if (!$(e.target).closest('[data-o-popover], .popover').length) { popover.closeAll(); }
    }).on('keyup', function (e) {
        if (e.which === 27) { popover.closeAll(); }
    });

    orion.onInit(function (ctx) {
        orion.form.popOverHelp(ctx);
        popover.inputMessages(ctx);
    });
})(jQuery);
