/*
 * orion-guide : orion.guide.open("url::...,,width::...,,height::...,,target::...,,popUpTitle::...,,id::...,,tooltip::...")
 * (ShowPopUpButtonRenderer). La page appelee s'ouvre dans une fenetre modale Bootstrap (iframe) ; avec
 * target "_blank", "window" ou "popup" (ou sans bootstrap-modal), dans une fenetre du navigateur.
 * orion.guide.close() ferme la fenetre modale (depuis l'iframe : parent.orion.guide.close()).
 */
var orion = window.orion = window.orion || {};

(function ($) {
    var guide = orion.guide = orion.guide || {};
    var $current = null;

    /** "k::v,,k::v" -> {k: v} ; les valeurs "null" et vides sont ignorees. */
    guide.parse = function (params) {
        var o = {};
        $.each(String(params || '').split(',,'), function (i, pair) {
            var at = pair.indexOf('::');
            if (at < 0) { return; }
            var k = pair.substring(0, at), v = pair.substring(at + 2);
            if (v !== '' && v !== 'null') { o[k] = v; }
        });
        return o;
    };

    guide.open = function (params) {
        var o = typeof params === 'string' ? guide.parse(params) : (params || {});
        if (!o.url) { return null; }
        var width = parseInt(o.width, 10) || 800, height = parseInt(o.height, 10) || 500;
        var target = (o.target || '').toLowerCase();
        if (target === '_blank' || target === 'window' || target === 'popup' || !$.fn.modal) {
            return window.open(o.url, (o.id || 'orionGuide').replace(/[^\w]/g, '_'),
                'width=' + width + ',height=' + height + ',resizable=yes,scrollbars=yes');
        }
        guide.close();
        var $modal = $('<div class="modal hide fade o-guide" tabindex="-1" role="dialog">' +
            '<div class="modal-header"><button type="button" class="close" data-dismiss="modal">&times;</button><h3></h3></div>' +
            '<div class="modal-body"><iframe frameborder="0"></iframe></div></div>');
        if (o.id) { $modal.attr('id', o.id + '-guide'); }
        $modal.find('h3').text(o.popUpTitle || o.tooltip || '');
        $modal.css({ width: width + 'px', 'margin-left': -Math.round(width / 2) + 'px' });
        $modal.find('.modal-body').css({ 'max-height': 'none', padding: 0 });
        $modal.find('iframe').attr('src', o.url).css({ width: '100%', height: height + 'px', border: 0 });
        $modal.appendTo('body').on('hidden', function () { $modal.remove(); if ($current === $modal) { $current = null; } });
        $current = $modal;
        $modal.modal('show');
        return $modal;
    };

    guide.close = function () {
        if ($current) { $current.modal('hide'); $current = null; }
    };
})(jQuery);
