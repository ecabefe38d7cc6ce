/*
 * orion-notifications : la zone div[role=notifications][data-o-delay] (NotificationsRenderer) et ses
 * div[role=notification] (data-o-title, data-o-body, data-o-priority, data-o-timestamp, data-o-tag)
 * deviennent des alertes (orion-alert-notify) ; low et medium se ferment seules apres data-o-delay ms.
 * Une notification fermee n'est plus montree dans la session du navigateur.
 * orion.notifications.openWindowAndCloseNotification(el, url, name) (ViewTarget) ouvre url et ferme
 * la notification qui contient el ; le texte d'une notification qui porte data-o-script (rapport pret) est un
 * lien qui execute ce script.
 */
var orion = window.orion = window.orion || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    var notifications = orion.notifications = orion.notifications || {};
    var TYPES = { low: 'info', medium: 'info', high: 'warning', higher: 'error' };

    function key(el) {
        return 'orion.notification.' + ($(el).attr('data-o-tag') || '') + '.' + ($(el).attr('data-o-timestamp') || '');
    }

    function closed(el, value) {
        try {
            if (value) { window.sessionStorage.setItem(key(el), 'closed'); return true; }
            return window.sessionStorage.getItem(key(el)) === 'closed';
        } catch (e) { return false; }
    }

    notifications.init = function (ctx) {
        $(ctx || document).find('[role="notifications"]').each(function () {
            var $zone = $(this);
            var delay = parseInt($zone.attr('data-o-delay'), 10) || 0;
            if (delay > 0 && delay < 100) { delay = delay * 1000; }
            $zone.find('[role="notification"]').each(function () {
                var el = this, $n = $(this);
                if ($n.attr('data-o-notified')) { return; }
                if (closed(el)) { $n.remove(); return; }
                var priority = $n.attr('data-o-priority') || 'low';
                $n.orionAlertNotify({
                    type: TYPES[priority] || 'info',
                    title: $n.attr('data-o-title'),
                    body: $n.attr('data-o-body'),
                    delay: (priority === 'low' || priority === 'medium') ? delay : 0,
                    onClose: function () { closed(el, true); }
                });
                var script = $n.attr('data-o-script');
                if (script) {
                    $n.find('.o-notify-text').wrapInner(
                        $('<a href="#" class="o-notify-open"/>').attr('onclick', script + ' return false;'));
                }
            });
        });
    };

    notifications.openWindowAndCloseNotification = function (el, url, name) {
        window.open(url, name);
        var $n = $(el).closest('[role="notification"]');
        if ($n.length) {
            closed($n[0], true);
            if ($.fn.alert) { $n.alert('close'); } else { $n.remove(); }
        }
        return false;
    };

    orion.onInit(notifications.init);
})(jQuery);
