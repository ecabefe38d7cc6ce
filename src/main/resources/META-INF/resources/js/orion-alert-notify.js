/*
 * orion-alert-notify : $(el).orionAlertNotify({type, title, body, delay, onClose}) fait de el une
 * alerte Bootstrap (bootstrap-alert) avec un bouton de fermeture ; ferme seule apres delay ms (si > 0).
 */
(function ($) {
    $.fn.orionAlertNotify = function (options) {
        var o = $.extend({ type: 'info', title: '', body: '', delay: 0, onClose: null }, options);
        return this.each(function () {
            var $el = $(this);
            if ($el.attr('data-o-notified')) { return; }
            $el.attr('data-o-notified', 'true').addClass('alert alert-' + o.type + ' fade in o-notify');
            var $content = $('<div class="o-notify-text"/>');
            if (o.title) { $content.append($('<strong/>').text(o.title)).append(' '); }
            if (o.body) { $content.append($('<span/>').text(o.body)); }
            $el.prepend($content).prepend('<button type="button" class="close" data-dismiss="alert">&times;</button>');
            $el.on('closed', function () { if (o.onClose) { o.onClose.call($el[0]); } });
            if (!$.fn.alert) {
                $el.find('.close').on('click', function () { $el.trigger('closed'); $el.remove(); });
            }
            if (o.delay > 0) {
                setTimeout(function () {
                    if ($.fn.alert) { $el.alert('close'); } else { $el.trigger('closed'); $el.remove(); }
                }, o.delay);
            }
        });
    };
})(jQuery);
